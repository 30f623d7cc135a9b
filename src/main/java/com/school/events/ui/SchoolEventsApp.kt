/*
 * Builds the whole Compose UI of the school events app: one set of remembered states (events,
 * classes, backend info, push status) lives at the top and is passed into a NavHost with events,
 * classes, settings and event-detail destinations. On first composition it loads all three data
 * sets, asks for notification permission, registers the push token, then refreshes the data every
 * 30 seconds. Each refresh function launches its own coroutine in the given scope and moves its
 * state through Loading, Data, Empty or Error, so callers never wait for the result. The screens
 * below render those sealed states with `when` branches and share LoadingState and EmptyState.
 * SettingsScreen shows backend status and lets the user change the API base URL through a dialog.
 */
package com.school.events.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.Event
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import coil.compose.AsyncImagePainter
import coil.compose.rememberAsyncImagePainter
import com.google.firebase.messaging.FirebaseMessaging
import com.school.events.data.EventsRepository
import com.school.events.network.ApiClient
import com.school.events.network.ClassItemDto
import com.school.events.network.EventListItemDto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Tag for the warnings logged during push registration.
 */
private const val LOG_TAG = "SchoolEventsApp"

/**
 * Routes listed here count as top level: when the current destination or one of its parents
 * matches one of them, the bottom bar is shown and the back arrow is hidden.
 */
internal val navItems = listOf(
    NavItem(Routes.Events, "События", Icons.Outlined.Event),
    NavItem(Routes.Classes, "Классы", Icons.Outlined.Groups),
    NavItem(Routes.Settings, "Настройки", Icons.Outlined.Settings),
)

/**
 * Root composable; deepLinkEventId opens the details of that event, and onDeepLinkConsumed is
 * called right after navigating so the caller can clear it.
 */
@Composable
fun SchoolEventsApp(
    deepLinkEventId: String?,
    onDeepLinkConsumed: () -> Unit
) {
    // These objects live as long as SchoolEventsApp stays in composition; coroutines launched in
    // scope are cancelled when it leaves, which also stops every pending refresh.
    val navController = rememberNavController()
    val repository = remember { EventsRepository() }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // State is held here rather than in the destinations, so the loaded data survives switching
    // tabs; every state starts as Loading so a spinner shows before the first result.
    val eventsState = remember { mutableStateOf<EventsState>(EventsState.Loading) }
    val classesState = remember { mutableStateOf<ClassesState>(ClassesState.Loading) }
    val backendState = remember { mutableStateOf<BackendState>(BackendState.Loading) }
    // Plain text shown as-is on the settings screen; registerPushToken overwrites it at each step.
    val pushClientStatus = remember { mutableStateOf("Не проверено") }

    // The permission result is ignored; push registration goes ahead whether or not it is granted.
    val requestNotificationPermission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { }

    // Runs once on entering composition; the three loads run at the same time because each
    // launches its own coroutine. Backend uses showLoading = false, but its state is still Loading
    // at this point, so it shows Loading anyway.
    LaunchedEffect(Unit) {
        refreshEvents(scope, repository, eventsState, showLoading = true)
        refreshClasses(scope, classesState, repository, showLoading = true)
        refreshBackend(scope, repository, backendState, showLoading = false)
    }

    // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU); on older versions
    // this block does nothing.
    LaunchedEffect(Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            requestNotificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    // Runs in parallel with the initial loads; if it succeeds it refreshes backend info a second
    // time so the device count includes this device.
    LaunchedEffect(Unit) {
        registerPushToken(
            scope = scope,
            statusState = pushClientStatus,
            repository = repository,
            backendState = backendState,
        )
    }

    // Периодическое обновление данных раз в 30 сек, пока эффект активен.
    LaunchedEffect(Unit) {
        // The first periodic refresh comes 30 s after start. delay is cancellable, so the loop
        // ends as soon as the effect leaves composition. showLoading = false keeps existing Data
        // on screen while new data loads.
        while (isActive) {
            delay(30_000)
            refreshEvents(scope, repository, eventsState, showLoading = false)
            refreshClasses(scope, classesState, repository, showLoading = false)
            refreshBackend(scope, repository, backendState, showLoading = false)
        }
    }

    // Keyed on the id, so each new non-blank id navigates once; when the caller resets the id to
    // null, the effect reruns and skips the branch.
    LaunchedEffect(deepLinkEventId) {
        if (!deepLinkEventId.isNullOrBlank()) {
            // The details route is pushed on top of the start destination, so the back arrow has
            // an entry to return to.
            navController.navigate(Routes.eventDetails(deepLinkEventId))
            onDeepLinkConsumed()
        }
    }

    // Collected as State, so the top bar and bottom bar recompose on every navigation.
    val backStack by navController.currentBackStackEntryAsState()
    val currentDestination = backStack?.destination
    val currentRoute = currentDestination?.route
    // hierarchy yields the destination and its parent graphs. The event-details pattern is not in
    // navItems, so this is false there, which hides the bottom bar and shows the back arrow.
    val isTopLevel = navItems.any { item -> currentDestination?.hierarchy?.any { it.route == item.route } == true }

    // The back arrow needs both a non-top-level destination and a previous back stack entry to go
    // back to.
    Scaffold(
        topBar = {
            AppTopBar(
                currentRoute = currentRoute,
                canNavigateBack = !isTopLevel && navController.previousBackStackEntry != null,
                onNavigateBack = NavigateUpAction(navController),
            )
        },
        bottomBar = {
            if (isTopLevel) {
                // Only built at top level, so detail screens get the full height.
                NavigationBar(containerColor = MaterialTheme.colorScheme.surfaceContainer) {
                    SchoolEventsNavBarItems(currentDestination, navController)
                }
            }
        }
    ) { padding ->
        NavHost(
            navController = navController,
            startDestination = Routes.Events,
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            // Each tab destination gets the shared state holder, not a snapshot of its value, so
            // refreshes started elsewhere update it.
            composable(Routes.Events) { EventsDestination(eventsState, navController, scope, repository, it) }

            composable(Routes.Classes) { ClassesDestination(classesState, scope, repository, it) }

            // Settings reads the current values of the backend and push states; its callbacks
            // reuse the same scope and states as the periodic refresh.
            composable(Routes.Settings) {
                SettingsScreen(
                    backendState = backendState.value,
                    pushClientStatus = pushClientStatus.value,
                    onRefreshAll = {
                        scope.launch {
                            // showLoading = true forces the spinner even over existing data, so a
                            // manual refresh is visible.
                            refreshEvents(scope, repository, eventsState, showLoading = true)
                            refreshClasses(scope, classesState, repository, showLoading = true)
                        }
                    },
                    onRefreshBackend = {
                        scope.launch { refreshBackend(scope, repository, backendState, showLoading = true) }
                    },
                    onReRegisterPush = {
                        scope.launch {
                            registerPushToken(
                                scope = scope,
                                statusState = pushClientStatus,
                                repository = repository,
                                backendState = backendState,
                            )
                        }
                    }
                )
            }

            // The eventId argument is read as a string from the filled-in route.
            composable(
                route = Routes.EventDetailsPattern,
                arguments = listOf(navArgument("eventId") { type = NavType.StringType })
            ) { backStackEntry ->
                val eventId = backStackEntry.arguments?.getString("eventId") ?: return@composable
                // Retrying from a failed details screen also reloads the events list.
                EventDetailsScreen(
                    eventId = eventId,
                    onRetryList = {
                        scope.launch { refreshEvents(scope, repository, eventsState, showLoading = true) }
                    }
                )
            }
        }
    }
}

/**
 * Fire-and-forget loader; the returned Job is dropped. Rules: Loading is set unless showLoading is
 * false and Data is already shown; an empty list becomes Empty; any Exception becomes Error, which
 * replaces shown data even on a background refresh.
 */
internal fun refreshEvents(
    scope: CoroutineScope,
    repository: EventsRepository,
    eventsState: MutableState<EventsState>,
    showLoading: Boolean = true,
) {
    scope.launch {
        // Example: on a periodic refresh with Data shown, the state stays Data until the new list
        // arrives; with Error or Empty shown, it first goes to Loading.
        if (showLoading || eventsState.value !is EventsState.Data) {
            eventsState.value = EventsState.Loading
        }
        try {
            // Called on the scope's dispatcher; unlike the classes fetch, there is no switch to
            // Dispatchers.IO here.
            val items = repository.getUpcomingEvents()
            // Data is always non-empty, since an empty result becomes Empty.
            eventsState.value = if (items.isEmpty()) EventsState.Empty else EventsState.Data(items)
        } catch (t: Exception) {
            // Falls back to a fixed message when the exception has none.
            eventsState.value = EventsState.Error(t.message ?: "Не удалось загрузить мероприятия")
        }
    }
}

/**
 * Parameter order differs from refreshEvents: the state comes before the repository, so positional
 * calls must follow this order.
 */
internal fun refreshClasses(
    scope: CoroutineScope,
    classesState: MutableState<ClassesState>,
    repository: EventsRepository,
    showLoading: Boolean = true,
) {
    // Same Loading rule as refreshEvents: keep existing Data on a silent refresh, otherwise show
    // Loading.
    scope.launch {
        if (showLoading || classesState.value !is ClassesState.Data) {
            classesState.value = ClassesState.Loading
        }
        try {
            // Classes are sorted by total_points, highest first. Ties go by name, then by id, so
            // equal scores keep the same order across refreshes. Example: (30, "B"), (30, "A"),
            // (28, "C") becomes A, B, C.
            val items = withContext(Dispatchers.IO) { repository.getTopClasses() }
                .sortedWith(
                    compareByDescending<ClassItemDto> { it.total_points }
                        .thenBy { it.name }
                        .thenBy { it.id }
                )
            // Emptiness is checked after sorting; sorting never changes the size.
            classesState.value = if (items.isEmpty()) ClassesState.Empty else ClassesState.Data(items)
        } catch (t: Exception) {
            // An exception from either the fetch or the sort ends up here.
            classesState.value = ClassesState.Error(t.message ?: "Не удалось загрузить классы")
        }
    }
}

/**
 * showLoading defaults to false here, unlike the other two refresh functions.
 */
private fun refreshBackend(
    scope: CoroutineScope,
    repository: EventsRepository,
    backendState: MutableState<BackendState>,
    showLoading: Boolean = false,
) {
    scope.launch {
        if (showLoading || backendState.value !is BackendState.Data) {
            backendState.value = BackendState.Loading
        }
        try {
            // The two calls run one after the other; if either fails, the state becomes Error and
            // nothing from the other call is kept.
            val health = repository.getHealth()
            val systemInfo = repository.getSystemInfo()
            // Missing fields get defaults: version prefers system info, then health, then
            // "unknown"; the push topic default matches the topic registerPushToken subscribes to;
            // a missing device count shows as 0.
            backendState.value = BackendState.Data(
                BackendInfoUi(
                    appVersion = systemInfo.app_version ?: health.version ?: "unknown",
                    healthStatus = health.status,
                    appName = systemInfo.app_name ?: "School Events API",
                    appEnv = systemInfo.app_env ?: "unknown",
                    pushTopic = systemInfo.push_topic ?: "school_all",
                    pushCredentialsReady = systemInfo.push_credentials_exists ?: false,
                    registeredDevicesCount = systemInfo.registered_devices ?: 0,
                )
            )
        } catch (t: Exception) {
            // On a silent refresh this replaces the backend Data shown before.
            backendState.value = BackendState.Error(t.message ?: "Не удалось получить статус backend")
        }
    }
}

/**
 * Runs topic subscription, token fetch, backend registration and then a backend refresh, in that
 * order, in one coroutine; each step's result is reported through statusState.
 */
private fun registerPushToken(
    scope: CoroutineScope,
    statusState: MutableState<String>,
    repository: EventsRepository,
    backendState: MutableState<BackendState>,
) {
    scope.launch {
        try {
            // Set before any work starts, so the settings screen shows progress right away.
            statusState.value = "Регистрация push..."

            // Подписка на общий topic; ошибка подписки только логируется.
            runCatching { FirebaseMessaging.getInstance().subscribeToTopic("school_all").await() }
                .onFailure { Log.w(LOG_TAG, "FCM topic subscribe failed", it) }

            // Failure here skips the registration and goes straight to the catch block.
            val token = FirebaseMessaging.getInstance().token.await()

            // The token is sent on the IO dispatcher; a failure leaves the status at the error
            // message.
            withContext(Dispatchers.IO) { repository.registerDeviceToken(token) }

            // Only the first 8 characters of the token are shown, followed by an ellipsis.
            statusState.value = "Токен зарегистрирован (${token.take(8)}...)"
            // Refreshes the backend so the registered device count reflects this registration;
            // existing Data stays shown while it loads.
            refreshBackend(scope, repository, backendState, showLoading = false)
        } catch (t: Throwable) {
            // Catches every Throwable from token fetch or registration and turns it into a status
            // message instead of propagating.
            Log.w(LOG_TAG, "FCM token registration failed", t)
            // Упоминание FirebaseApp в ошибке означает, что Firebase не инициализирован.
            val msg = t.message ?: t.javaClass.simpleName
            // A case-insensitive "FirebaseApp" in the message picks the setup hint; any other text
            // is shown after a generic prefix. With no message, the exception's simple class name
            // is used.
            statusState.value = if (msg.contains("FirebaseApp", ignoreCase = true)) {
                "Ошибка: Firebase не инициализирован. Добавьте google-services.json и пересоберите APK"
            } else {
                "Ошибка регистрации push: $msg"
            }
        }
    }
}

/**
 * Shows a title chosen by route and, when allowed, a back arrow that calls onNavigateBack.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AppTopBar(
    currentRoute: String?,
    canNavigateBack: Boolean,
    onNavigateBack: () -> Unit,
) {
    // Matches the destination's route pattern, not the filled-in path, which is why the details
    // pattern constant matches every event id. A null or unknown route gets the fallback title.
    val title = when (currentRoute) {
        Routes.Events -> "Мероприятия"
        Routes.Classes -> "Классы"
        Routes.Settings -> "Настройки"
        Routes.EventDetailsPattern -> "Детали мероприятия"
        else -> "School Admin"
    }

    // One line only; longer titles are cut with an ellipsis.
    TopAppBar(
        title = {
            Text(
                text = title,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        },
        navigationIcon = {
            if (canNavigateBack) {
                // Rendered only when canNavigateBack is true, so top-level tabs show no arrow.
                IconButton(onClick = onNavigateBack) {
                    Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Назад")
                }
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainer,
        ),
    )
}

/**
 * Renders the classes state; Data is split into a top-3 section and the rest, in the order already
 * sorted by refreshClasses.
 */
@Composable
internal fun ClassesScreen(
    state: ClassesState,
    onRetry: () -> Unit,
) {
    when (state) {
        // Error and Empty both show EmptyState with onRetry as the button action.
        ClassesState.Loading -> LoadingState("Загрузка классов...")
        is ClassesState.Error -> EmptyState(
            title = "Ошибка",
            message = state.message,
            action = "Повторить",
            onAction = onRetry,
        )
        ClassesState.Empty -> EmptyState(
            title = "Пусто",
            message = "Список классов пуст",
            action = "Обновить",
            onAction = onRetry,
        )
        is ClassesState.Data -> {
            // Recomputed only when a new list instance arrives. Example: 5 items give top3 = items
            // 0 to 2 and rest = items 3 and 4; 2 items give top3 = both and an empty rest, and
            // both headers still show.
            val top3 = remember(state.items) { state.items.take(3) }
            // drop(3) on 3 or fewer items would also return an empty list; the size check only
            // makes that explicit.
            val rest = remember(state.items) { if (state.items.size > 3) state.items.drop(3) else emptyList() }

            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                item { Text("Топ-3") }
                // Both sections share one LazyColumn, so class ids must be unique across the whole
                // list; Compose rejects duplicate keys.
                itemsIndexed(top3, key = { _, item -> item.id }) { _, item -> Text(item.name) }
                item { Text("Остальные") }
                itemsIndexed(rest, key = { _, item -> item.id }) { _, item -> Text(item.name) }
                item {
                    // Same onRetry as the Error and Empty branches; the caller decides whether the
                    // spinner shows.
                    Button(onClick = onRetry) {
                        Text("Обновить")
                    }
                }
            }
        }
    }
}

/**
 * Renders the events state; a tapped item reports its event id through onOpenEvent.
 */
@Composable
internal fun EventsScreen(
    state: EventsState,
    onOpenEvent: (String) -> Unit,
    onRetry: () -> Unit,
) {
    when (state) {
        EventsState.Loading -> LoadingState("Загрузка мероприятий...")
        is EventsState.Error -> EmptyState(
            title = "Ошибка",
            message = state.message,
            action = "Повторить",
            onAction = onRetry,
        )

        EventsState.Empty -> EmptyState(
            title = "Нет данных",
            message = "Список мероприятий пуст",
            action = "Обновить",
            onAction = onRetry,
        )

        is EventsState.Data -> {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Items are looked up by index; the extractor passed to the key helper casts each
                // item to EventListItemDto and reads its id.
                items(
                    count = state.items.size,
                    key = EventsItemKeyLambda({ (it as EventListItemDto).id }, state.items),
                    contentType = EventsItemContentTypeLambda({ null }, state.items),
                ) { index ->
                    EventsItemContent(state.items, index, onOpenEvent = { onOpenEvent(it.id) })
                }
            }
        }
    }
}

/**
 * Loads one event by id and shows it; its repository and scope belong to this screen, separate
 * from the shared ones.
 */
@Composable
private fun EventDetailsScreen(
    eventId: String,
    onRetryList: () -> Unit,
) {
    val repository = remember { EventsRepository() }
    val scope = rememberCoroutineScope()
    // Keyed on eventId, so a different id starts again from Loading instead of showing the
    // previous event.
    val state = remember(eventId) { mutableStateOf<DetailsState>(DetailsState.Loading) }

    // Each call launches a new coroutine and sets Loading first, so a retry always shows the
    // spinner.
    fun load() {
        scope.launch {
            state.value = DetailsState.Loading
            try {
                val event = repository.getEventDetails(eventId)
                state.value = DetailsState.Data(event)
            } catch (t: Exception) {
                state.value = DetailsState.Error(t.message ?: "Не удалось загрузить детали")
            }
        }
    }

    // Loads when the screen first appears and again whenever eventId changes.
    LaunchedEffect(eventId) { load() }

    // The value is read once into s so each branch can smart-cast it. Retry in the Error branch
    // reloads the details and also triggers the list reload.
    when (val s = state.value) {
        DetailsState.Loading -> LoadingState("Загрузка деталей...")
        is DetailsState.Error -> EmptyState("Ошибка", s.message, "Повторить", onAction = {
            load()
            onRetryList()
        })

        is DetailsState.Data -> {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                item {
                    // Shows the event through its toString output.
                    Text(s.event.toString())
                }
                // Blocks are ordered by sort_order and re-sorted on each composition.
                // Block ids serve as keys and must be unique.
                val blocks = s.event.blocks.sortedBy { it.sort_order }
                items(blocks, key = { it.id }) { block ->
                    Text(block.toString())
                }
            }
        }
    }
}

/**
 * Shows a remote image in a card of fixed height; images whose height/width ratio is above 1.12
 * are fitted whole, all others are cropped to fill the card.
 */
@Composable
internal fun AdaptiveCardImage(
    url: String,
    contentDescription: String?,
    height: Dp,
    shape: Shape,
) {
    val painter = rememberAsyncImagePainter(url)
    // Reading painter.state during composition makes this recompose on each change of load state.
    val imageState = painter.state
    // Вертикальные изображения вписываются целиком, остальные обрезаются по размеру карточки.
    val isTallImage = (imageState as? AsyncImagePainter.State.Success)?.let { success ->
        val drawable = success.result.drawable
        // Non-positive intrinsic sizes are replaced with 1 so the division below can't divide by
        // zero.
        val width = drawable.intrinsicWidth.takeIf { it > 0 } ?: 1
        val imageHeight = drawable.intrinsicHeight.takeIf { it > 0 } ?: 1
        // Example: 800×1000 gives 1.25, so the image is tall and fitted; 1000×1100 gives 1.1, so
        // it is cropped. Until loading succeeds this is false, so Crop is used.
        imageHeight.toFloat() / width > 1.12f
    } ?: false

    // Fixed height and clip keep every image inside the card shape; the background shows around
    // fitted images.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(height)
            .clip(shape)
            .background(MaterialTheme.colorScheme.surfaceContainerHigh),
        contentAlignment = Alignment.Center,
    ) {
        // Tall images fill the height with 10 dp side padding, so the card background stays
        // visible at the sides.
        Image(
            painter = painter,
            contentDescription = contentDescription,
            modifier = if (isTallImage) {
                Modifier
                    .fillMaxHeight()
                    .padding(horizontal = 10.dp)
            } else {
                Modifier.fillMaxSize()
            },
            alignment = Alignment.Center,
            contentScale = if (isTallImage) ContentScale.Fit else ContentScale.Crop,
        )
        // Drawn after the Image, so the spinner or warning icon appears centered on top of it;
        // other states add nothing.
        when (imageState) {
            is AsyncImagePainter.State.Loading -> {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    strokeWidth = 2.2.dp,
                )
            }

            is AsyncImagePainter.State.Error -> {
                Icon(
                    imageVector = Icons.Outlined.WarningAmber,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            else -> Unit
        }
    }
}

/**
 * Shows the push status, the backend health fields and the current API URL, and holds the dialog
 * for editing that URL.
 */
@Composable
private fun SettingsScreen(
    backendState: BackendState,
    pushClientStatus: String,
    onRefreshAll: () -> Unit,
    onRefreshBackend: () -> Unit,
    onReRegisterPush: () -> Unit,
) {
    val context = LocalContext.current
    // Dialog visibility, the text being edited and the error survive configuration changes; the
    // shown URL uses plain remember and is read again from ApiClient each time this screen enters
    // composition.
    val showApiDialogState = rememberSaveable(init = SettingsScreenShowApiDialogState)
    var showApiUrlDialog by showApiDialogState
    val currentApiUrlState = remember { mutableStateOf(ApiClient.currentBaseUrl()) }
    var currentApiUrl by currentApiUrlState
    // The saved input takes the current URL only when first created; reopening the dialog resets
    // it explicitly.
    val editApiUrlState = rememberSaveable { mutableStateOf(currentApiUrl) }
    var apiInput by editApiUrlState
    val apiErrorState = rememberSaveable(init = SettingsScreenApiErrorState)
    var apiError by apiErrorState

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(pushClientStatus)

                when (backendState) {
                    BackendState.Loading -> {
                        Text("Загрузка /health + /system/info...")
                    }

                    is BackendState.Error -> {
                        Text("Ошибка backend:")
                        Text(backendState.message)
                    }

                    is BackendState.Data -> {
                        Text("health=${backendState.info.healthStatus}")
                        Text("version=${backendState.info.appVersion}")
                        Text("name=${backendState.info.appName}")
                        Text("env=${backendState.info.appEnv}")
                        Text("push_topic=${backendState.info.pushTopic}")
                        Text("push_credentials=${backendState.info.pushCredentialsReady}")
                        Text("registered_devices=${backendState.info.registeredDevicesCount}")
                    }
                }

                Text("API: $currentApiUrl")
                // Opening the dialog copies the current URL into the input and clears any old
                // error, so stale edits are never shown.
                TextButton(
                    onClick = {
                        apiInput = currentApiUrl
                        apiError = null
                        showApiUrlDialog = true
                    }
                ) { Text("Изменить API URL") }
            }
        }

        // The helper's result is invoked with the item scope as its receiver.
        item { SettingsScreenRowButtons(onRefreshAll, onRefreshBackend)(this) }

        item { SettingsScreenReRegisterButton(onReRegisterPush)(this) }
    }

    // Shown while the flag is true; both dismiss paths go through the same helper with the
    // visibility state.
    if (showApiUrlDialog) {
        AlertDialog(
            onDismissRequest = SettingsScreenDismissApiDialog(showApiDialogState),
            title = { Text("Base URL API") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Edits go through a handler that receives both the input and the error state.
                    OutlinedTextField(
                        value = apiInput,
                        onValueChange = SettingsScreenUrlChanged(editApiUrlState, apiErrorState),
                        label = { Text("Base URL") },
                        placeholder = { Text("http://host:port/") },
                        isError = apiError != null,
                        singleLine = true,
                    )
                    // apiError is a delegated property, which Kotlin can't smart-cast, hence the
                    // !! below after the null check.
                    if (apiError != null) {
                        Text(
                            text = apiError!!,
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    } else {
                        // When there is no error, an example URL is shown in its place.
                        Text(
                            text = "Пример: http://192.168.1.50:8000/",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            },
            confirmButton = {
                // Only on success are events and classes reloaded and push re-registered.
                // Backend info is refreshed through that registration, and only if it succeeds.
                TextButton(
                    onClick = SettingsScreenApplyUrlAction(
                        context, onRefreshAll, onReRegisterPush,
                        editApiUrlState, currentApiUrlState, showApiDialogState, apiErrorState,
                    )
                ) { Text("Сохранить") }
            },
            dismissButton = {
                TextButton(onClick = SettingsScreenDismissApiDialog(showApiDialogState)) { Text("Отмена") }
            }
        )
    }
}

/**
 * Full-size centered spinner with a caption below it.
 */
@Composable
private fun LoadingState(text: String) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator()
        Spacer(Modifier.height(12.dp))
        Text(text, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/**
 * Full-size centered message with one action button; used for both error and empty states, with
 * the label and callback given by the caller.
 */
@Composable
private fun EmptyState(
    title: String,
    message: String,
    action: String,
    onAction: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Icons.Outlined.WarningAmber, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.height(8.dp))
        Text(title, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth(), style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(4.dp))
        Text(message, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth(), color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(12.dp))
        OutlinedButton(onClick = onAction) { Text(action) }
    }
}
