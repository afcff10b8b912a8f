/*
 * Hosts the fragments chosen from a navigation drawer in R.id.container. Each drawer action gets
 * one fragment, tagged by its action id, and switching between actions detaches the current one
 * and attaches or creates the next. Helpers add their operations to one shared
 * FragmentTransaction, fragmentTransaction, and the caller commits it and resets it to null. Each
 * drawer action also keeps a stack of breadcrumbs (action id plus title) in backstacks. Fragments
 * pushed with switchToFragment(int, Fragment) add a crumb, onBackPressed pops one, and the whole
 * map survives state saving. Title changes are posted to a Handler so they run after the switch.
 */
package io.univercity.base.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;

import io.univercity.base.R;
import io.univercity.base.fragments.NavigationDrawerFragment;
import io.univercity.base.interfaces.ActionTitleProvider;
import io.univercity.base.interfaces.BackEnabledCallback;
import io.univercity.base.interfaces.FragmentActionProcessor;
import io.univercity.base.models.ActionBreadCrumb;
import io.univercity.base.models.ActionBreadCrumbStack;

import java.util.HashMap;
import java.util.Locale;

/**
 * A generic activity that creates a navigation drawer under the action bar.<br/>
 * <br/>
 * It keeps the page title in sync with the current fragment and its backstack.<br/>
 * You can also change the page title through:<br/>
 * <ul>
 * <li><code>setPageTitle</code></li>
 * <li><code>getPageTitle</code></li>
 * </ul>
 * DrawerActivity##switchToFragment switches between the drawer fragments, reusing the already
 * added fragments by attaching and detaching them.<br/>
 */
@SuppressWarnings("WeakerAccess,unused")
public abstract class DrawerActivity extends FragmentActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        FragmentActionProcessor {

    // region constants

    private static final String TAG = DrawerActivity.class.getName();
    /**
     * Read in onCreate from the launch intent, or from saved state where it holds
     * currentBackstackAction, and switchToClass sets it as an intent extra.
     */
    public static final String EXTRA_DRAWER_ACTION = "io.univercity.base.activities.DrawerActivity.EXTRA_DRAWER_ACTION";

    /**
     * Used only as saved-state keys, never as intent extras.
     */
    private static final String EXTRA_BACKSTACKS = "io.univercity.base.activities.DrawerActivity.EXTRA_BACKSTACKS";
    private static final String EXTRA_CURRENT_ACTION = "io.univercity.base.activities.DrawerActivity.EXTRA_CURRENT_ACTION";
    private static final String EXTRA_TITLE = "io.univercity.base.activities.DrawerActivity.EXTRA_TITLE";

    // endregion

    // region local variables

    private NavigationDrawerFragment navigationDrawerFragment;
    /**
     * Cached action bar title; setPageTitle also copies it into the top crumb of the active drawer
     * stack.
     */
    private CharSequence title;
    /**
     * Id of the screen showing now; after switchToFragment(int, Fragment) it is the pushed
     * fragment's id, so it can differ from currentBackstackAction.
     */
    private int currentAction;
    /**
     * Drawer action whose crumb stack is active; only the drawer switch in switchToFragment(int)
     * and state restoring change it.
     */
    private int currentBackstackAction;
    private HashMap<Integer, ActionBreadCrumbStack> actionBackstacks = new HashMap<>();

    // endregion

    // region initialization methods

    private FragmentTransaction fragmentTransaction;
    /**
     * Created in onCreate before the first switch, because switchToFragment and updatePageTitle
     * post to it.
     */
    private Handler handler;

    /**
     * The layout must contain the R.id.navigation_drawer fragment, the R.id.drawer_layout
     * DrawerLayout and the R.id.container view that fragments are added to.
     */
    protected abstract int getContentView();

    /**
     * Menu resource that onCreateOptionsMenu inflates when the drawer is closed.
     */
    protected abstract int getMenuId();

    /**
     * Action shown on a fresh start when the intent carries no EXTRA_DRAWER_ACTION; if it returns
     * 0 the first switch is skipped, since currentAction starts at 0.
     */
    protected abstract int getDefaultFragment();

    /**
     * May return null, in which case nothing is added for that action.
     */
    protected abstract Fragment instantiateFragment(int actionId);

    /**
     * Fallback title, replaced when the fragment implements ActionTitleProvider, and used by
     * onBackPressed when a crumb must be rebuilt.
     */
    protected abstract CharSequence getActionPageTitle(int actionId);

    // endregion

    // region page title information

    public boolean isDrawerOpen() {
        return navigationDrawerFragment.isDrawerOpen();
    }

    public CharSequence getPageTitle() {
        return title;
    }

    /**
     * Does not refresh the action bar itself; callers follow with restoreActionBar. Writing into
     * the top crumb lets Back restore this title later, and getActionBackstack creates the stack
     * if it is missing.
     */
    public void setPageTitle(CharSequence title) {
        this.title = title;

        ActionBreadCrumbStack stack = getActionBackstack();
        if (!stack.isEmpty()) {
            stack.peek().title = title;
        }
    }

    // endregion

    // region android activity lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "[give-drawer]");
        super.onCreate(savedInstanceState);
        // Order matters: the drawer fragment can only be found and set up after the content view
        // is set, and the switch below needs both.
        setContentView(getContentView());

        navigationDrawerFragment =
                (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        // Starts with the activity title until a fragment supplies one.
        title = getTitle();

        navigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));
        onCreateFragments(savedInstanceState);
        // Commits whatever onCreateFragments queued, such as addFragment calls, and clears it so
        // the first switch begins a new transaction.
        if (fragmentTransaction != null) {
            fragmentTransaction.commit();
            fragmentTransaction = null;
        }

        //<editor-fold desc="variable initialization">

        Bundle bundle = (savedInstanceState == null) ? getIntent().getExtras() : savedInstanceState;
        // A launch without extras gives a null bundle; Bundle.EMPTY makes the lookups below return
        // their defaults.
        if (bundle == null) bundle = Bundle.EMPTY;

        int savedDrawerAction = bundle.getInt(EXTRA_DRAWER_ACTION, getDefaultFragment());
        SparseArray<ActionBreadCrumbStack> stackSparseArray = bundle.getSparseParcelableArray(EXTRA_BACKSTACKS);
        if (stackSparseArray == null) {
            stackSparseArray = new SparseArray<>();
        }
        // Restored stacks become the live map; on a fresh start it begins empty.
        backstacks = stackSparseArray;

        for (int i = 0; i < stackSparseArray.size(); i++) {
            actionBackstacks.put(stackSparseArray.keyAt(i), stackSparseArray.valueAt(i));
        }
        handler = new Handler();
        //</editor-fold>

        if (savedInstanceState == null) {
            // Fresh start only; after a restore the fragment manager brings the fragments back
            // itself, so the code only restores ids and title.
            switchToFragment(savedDrawerAction);
            Log.i(TAG, String.format(Locale.US, "[give-drawer] new on create: %s -> %s", actionIdToName(currentAction),
                    actionIdToName(currentBackstackAction)));
            if (backstacks.get(1) == null) backstacks.append(1, new ActionBreadCrumbStack());
        }
        else {
            // Falls back to the drawer action when no current action was saved.
            currentAction = bundle.getInt(EXTRA_CURRENT_ACTION, savedDrawerAction);
            currentBackstackAction = savedDrawerAction;
            // Also rewrites the top crumb of the restored stack with the saved title.
            setPageTitle(bundle.getCharSequence(EXTRA_TITLE));
            restoreActionBar();
            Log.i(TAG, String.format(Locale.US, "[give-drawer] restore on create: %s -> %s", actionIdToName(currentAction),
                    actionIdToName(currentBackstackAction)));
        }

    }

    /**
     * Called from onCreate once the content view and the navigation drawer are set up.<br/>
     * Transactions started here through getOrCreateTransaction are committed right afterwards.<br/>
     * <br/>
     * Do not use this to initialize state variables. Use this as a chance to load the fragment you want.
     *
     * @param savedInstanceState a Bundle containing the state used for initialization
     */
    protected void onCreateFragments(Bundle savedInstanceState) {

    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        SparseArray<ActionBreadCrumbStack> stackSparseArray = new SparseArray<>();

        for (int i = 0; i < backstacks.size(); i++) {
            // Stores a deepClone of each stack rather than the live object.
            stackSparseArray.put(backstacks.keyAt(i), backstacks.valueAt(i).deepClone());
        }

        // Saved under the same key as the intent extra, so onCreate reads the drawer action the
        // same way in both cases.
        outState.putInt(EXTRA_DRAWER_ACTION, currentBackstackAction);
        outState.putInt(EXTRA_CURRENT_ACTION, currentAction);
        outState.putSparseParcelableArray(EXTRA_BACKSTACKS, stackSparseArray);
        outState.putCharSequence(EXTRA_TITLE, getPageTitle());

        Log.i(TAG, String.format(Locale.US, "[give-drawer] save state %s", outState.size()));
    }

    // endregion

    protected void addFragment(int actionId, Fragment fragment) {
        // Tag and lookup both derive from actionId, so a second add for the same id is only
        // logged.
        String tag = getFragmentTag(actionId);
        Fragment stored = getFragmentByActionId(actionId);

        if (stored != null) {
            Log.i(TAG, String.format(Locale.US, "[fragments] While trying to add a fragment [%s] already found it!",
                    actionIdToName(actionId)));
        }
        else {
            // Added and then detached at once, so the fragment exists but stays hidden until a
            // switch attaches it; the caller must commit, as onCreate does after
            // onCreateFragments.
            getOrCreateTransaction().add(R.id.container, fragment, tag).detach(fragment);
            Log.d(TAG, String.format(Locale.US, "[fragments] Added detached fragment [%s]", actionIdToName(actionId)));
        }
    }

    private String getFragmentTag(int actionId) {
        // Uses DrawerActivity's simple name rather than the subclass's, so action id 3 always maps
        // to "DrawerActivity.fragment.3".
        return String.format(Locale.US, "%s.fragment.%d", DrawerActivity.class.getSimpleName(),
                actionId);
    }

    public ActionBar restoreActionBar() {
        ActionBar actionBar = getActionBar();
        assert actionBar != null;
        actionBar.setDisplayShowTitleEnabled(true);
        // Re-applies the cached title; used after every title change because setPageTitle leaves
        // the action bar alone.
        actionBar.setTitle(getPageTitle());
        return actionBar;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(getMenuId(), menu);

            restoreActionBar();
            return true;
        }
        // While the drawer is open, no menu is inflated and the default result is returned.
        return super.onCreateOptionsMenu(menu);
    }

    //<editor-fold desc="what to do during a switch">

    //<editor-fold desc="switch methods">

    protected void switchToClass(Class<?> type, int actionId) {
        Intent intent = new Intent(this, type);
        // setFlags replaces any flags already on the intent; CLEAR_TOP closes activities above an
        // existing instance of the target in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_DRAWER_ACTION, actionId);
        startActivity(intent);
    }

    protected void switchToClass(Intent intent, int actionId) {
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The target DrawerActivity reads this extra in onCreate to choose its first action.
        intent.putExtra(EXTRA_DRAWER_ACTION, actionId);
        startActivity(intent);
    }

    protected void switchToFragment(final int actionId) {
        Log.i(TAG, String.format(Locale.US, "[fragments] Switch requested to %s from %s",
                actionIdToName(actionId), actionIdToName(currentAction)));

        // Asking for the action already shown, or switching before onCreate found the drawer, does
        // nothing.
        if (navigationDrawerFragment == null || currentAction == actionId)
            return;

        // Pops every fragment pushed by switchToFragment(int, Fragment) and empties the crumbs of
        // the drawer action being left.
        boolean needEventLoop = getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getActionBackstack().clear();

        if (needEventLoop) {
            // retry once the popped backstack has been processed
            handler.post(() -> {
                // currentAction is unchanged at this point, so the retry is not cut short, and it
                // finds an empty back stack and goes on.
                switchToFragment(actionId);
            });
            return;
        }

        // Detaches the drawer action's own tagged fragment, which is hidden but kept for reuse.
        detachFragment(currentBackstackAction);
        Fragment stored = getFragmentByActionId(actionId);

        // The first visit to an action creates its fragment; later visits reattach the one kept by
        // the fragment manager.
        if (stored == null) {
            Log.d(TAG, String.format(Locale.US, "[fragments] No fragment stored [%s]", actionIdToName(actionId)));
            stored = instantiateAndAddFragment(actionId);
        }
        else {
            Log.d(TAG, String.format(Locale.US, "[fragments] Fragment found. Attaching [%s]",
                    actionIdToName(actionId)));
            attachFragment(stored);
        }

        // Null only when nothing was detached, attached or added; onTransaction lets a subclass
        // change the transaction before it is committed.
        if (fragmentTransaction != null) {
            String type = (stored == null) ? null : stored.getClass().getSimpleName();
            Log.d(TAG, String.format(Locale.US, "[fragments] Transaction for [%s]", type));
            onTransaction(fragmentTransaction, actionId).commit();
            fragmentTransaction = null;
        }

        ActionBreadCrumbStack stack = getActionBackstack(actionId);

        // The crumb takes the old title for now; the posted updatePageTitle later overwrites the
        // top crumb with the new one.
        stack.clear().push(new ActionBreadCrumb(actionId, getPageTitle()));

        currentAction = actionId;
        currentBackstackAction = actionId;
        navigationDrawerFragment.setItemSelected(actionId);
        // Deferred through the handler, so the title changes after this method returns.
        updatePageTitle(actionId, stored);
    }

    /**
     * Maps each drawer action id to its crumb stack; this is the map that state saving writes.
     */
    private SparseArray<ActionBreadCrumbStack> backstacks = new SparseArray<>();

    private ActionBreadCrumbStack getActionBackstack() {
        return getActionBackstack(currentBackstackAction);
    }

    /**
     * Creates an empty stack on first use, so callers never get null.
     */
    private ActionBreadCrumbStack getActionBackstack(int actionId) {
        if (backstacks.get(actionId) == null) {
            backstacks.put(actionId, new ActionBreadCrumbStack());
        }

        return backstacks.get(actionId);
    }

    /**
     * Shows the given fragment and puts it on the backstack of the current drawer action.
     * <br/>
     * Used when a fragment needs to be started instead of an activity.
     *
     * @param actionId the actionId of the fragment.
     * @param fragment the fragment to show
     */
    protected void switchToFragment(int actionId, Fragment fragment) {
        if (navigationDrawerFragment == null || currentAction == actionId) {
            Log.d(TAG, String.format(Locale.US,
                    "[switch-to-fragment] Not switching because drawer: %s or action: %s",
                    navigationDrawerFragment == null, currentAction == actionId));
            return;
        }

        // Action id 0 looks up whatever fragment is in the container, so the screen showing now is
        // detached whether or not it is tagged.
        detachFragment(0);

        Log.d(TAG, String.format(Locale.US, "[fragments] Show the new fragment and put it on the backstack [%s]",
                actionIdToName(actionId)));

        // Untagged and put on the fragment manager's back stack, so popping it in onBackPressed or
        // switchToFragment(int) undoes both the add and the detach.
        getOrCreateTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).add(R.id.container, fragment)
                .addToBackStack(null);

        if (fragmentTransaction != null) {
            onTransaction(fragmentTransaction, actionId).commit();
            fragmentTransaction = null;
        }

        // The crumb first holds the previous title; the posted updatePageTitle rewrites it to the
        // new screen's title through setPageTitle.
        ActionBreadCrumb crumb = new ActionBreadCrumb(actionId, getPageTitle());
        backstacks.get(currentBackstackAction).push(crumb);

        // currentBackstackAction stays the same, so Back returns within the same drawer action.
        currentAction = actionId;
        updatePageTitle(actionId, fragment);
    }

    private void removeFragment(int actionId) {
        Fragment stored = getFragmentByActionId(actionId);

        if (stored != null) {
            Log.d(TAG, String.format(Locale.US, "[fragments] Fragment found. Removing [%s]",
                    actionIdToName(actionId)));

            // Only queued on the shared transaction; the caller commits.
            getOrCreateTransaction().remove(stored);
        }
    }

    private void updatePageTitle(final int actionId, final Fragment stored) {
        handler.post(() -> {
            Log.d(TAG, String.format(Locale.US, "[title] Updating title for [%s]",
                    actionIdToName(actionId)));
            // For example, a fragment that implements ActionTitleProvider replaces this fallback
            // with its own getActionTitle result, while a null fragment keeps it.
            CharSequence pageTitle = getActionPageTitle(actionId);

            if (stored instanceof ActionTitleProvider) {
                pageTitle = ((ActionTitleProvider) stored).getActionTitle(actionId);
            }

            setPageTitle(pageTitle);
            restoreActionBar();
        });
    }

    //</editor-fold>

    //<editor-fold desc="fragment transition methods">

    protected void attachFragment(Fragment stored) {
        // Queued only; switchToFragment commits it together with the detach of the previous
        // fragment.
        getOrCreateTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .attach(stored);
    }

    protected Fragment detachFragment(int actionId) {
        Fragment current = getFragmentByActionId(actionId);

        if (current != null) {
            Log.d(TAG, String.format(Locale.US, "[fragments] Fragment detaching [%s/%s]",
                    actionIdToName(actionId), current.getClass().getSimpleName()));
            getOrCreateTransaction().detach(current);
        }
        else {
            Log.d(TAG, String.format(Locale.US, "[fragments] No fragment found to detach [%s]",
                    actionIdToName(actionId)));
        }

        // Returns the fragment that was detached, or null if none was found.
        return current;
    }

    protected Fragment instantiateAndAddFragment(int actionId) {
        // Added with the action's tag so getFragmentByActionId can find it on later switches.
        Fragment stored = instantiateFragment(actionId);
        if (stored != null) {
            Log.d(TAG, String.format(Locale.US, "[fragments] Fragment instantiated [%s]",
                    actionIdToName(actionId)));
            getOrCreateTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .add(R.id.container, stored, getFragmentTag(actionId));
        }

        return stored;
    }

    protected FragmentTransaction onTransaction(FragmentTransaction transaction, int actionId) {
        // Default hook passes the transaction through unchanged; an override must return the
        // transaction to be committed.
        return transaction;
    }

    //</editor-fold>

    //<editor-fold desc="other helpers">

    protected Fragment getFragmentByActionId(int actionId) {
        // 0 is reserved for "whatever is in the container"; every other id is looked up by its
        // tag.
        return (actionId == 0) ? getSupportFragmentManager().findFragmentById(R.id.container) :
                getSupportFragmentManager().findFragmentByTag(getFragmentTag(actionId));
    }

    /**
     * Lazily begins one shared transaction that every helper adds to; whoever finishes a change
     * set commits it and sets the field back to null.
     */
    @SuppressLint("CommitTransaction")
    protected FragmentTransaction getOrCreateTransaction() {
        if (fragmentTransaction == null) {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
        }

        return fragmentTransaction;
    }

    //</editor-fold>

    //</editor-fold>

    @Override
    public void onBackPressed() {
        // Back first goes to the fragment if it handles it, then to the fragment manager's back
        // stack, and finally to the default behaviour.
        Fragment fragment = getFragmentByActionId(currentAction);
        if (fragment != null && fragment instanceof BackEnabledCallback &&
                ((BackEnabledCallback) fragment).onBackPressed()) {
            //do nothing
        }
        else if (getSupportFragmentManager().popBackStackImmediate()) {
            // The fragment manager already popped a screen, so the crumb stack of the active
            // drawer action is brought back in line.
            ActionBreadCrumbStack actionBackstack = getActionBackstack();
            ActionBreadCrumb crumb;

            if (!actionBackstack.isEmpty()) {
                crumb = actionBackstack.pop();
                Log.i(TAG, String.format(Locale.US,
                        "[back-press] popped %s", crumb.title));

                // When crumbs remain, any tagged fragment for the popped action is queued for
                // removal and the previous crumb becomes current.
                if (!actionBackstack.isEmpty()) {
                    Fragment stored = getFragmentByActionId(crumb.actionId);

                    if (stored != null) {
                        Log.d(TAG, String.format(Locale.US, "[fragments] Fragment found. Removing %s [%s:%s]",
                                crumb.title, actionIdToName(crumb.actionId), getFragmentTag(crumb.actionId)));

                        getOrCreateTransaction().remove(stored);
                    }

                    crumb = actionBackstack.peek();
                    Log.i(TAG, String.format(Locale.US,
                            "[back-press] peeked %s", crumb.title));
                }
                else {
                    Log.w(TAG, "[back-press] Nothing to peek on current backstack");
                    // Empty stack: a crumb for the drawer action is rebuilt with its fallback
                    // title so the stack is never left empty.
                    crumb = new ActionBreadCrumb(currentBackstackAction,
                            getActionPageTitle(currentBackstackAction));
                    actionBackstack.push(crumb);
                }
            }
            else {
                Log.w(TAG, "[back-press] Nothing to pop on current backstack");
                crumb = new ActionBreadCrumb(currentBackstackAction,
                        getActionPageTitle(currentBackstackAction));
                actionBackstack.push(crumb);
            }

            // Returns currentAction to the revealed screen and shows its stored title.
            currentAction = crumb.actionId;
            setPageTitle(crumb.title);
            restoreActionBar();
        }
        else {
            // Nothing left to pop, so the default Back behaviour runs.
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationDrawerItemSelected(int actionId) {
        // Default implementation switches nothing; it only logs and returns false.
        Log.w(TAG, String.format(Locale.US, "[navigation-drawer] item not found %s / %s",
                actionId, getFragmentTag(actionId)));

        return false;
    }

    public int getCurrentAction() {
        return currentAction;
    }

    public String actionIdToName(int actionId) {
        // Used only in log messages; for example, action 5 gives "Unknown[5]".
        return "Unknown[" + actionId + "]";
    }
}
