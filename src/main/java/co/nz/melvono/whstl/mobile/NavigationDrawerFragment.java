/*
 * Runs a navigation drawer whose menu items, each a TextView, report a menu constant to the
 * hosting activity through NavigationDrawerCallbacks. onAttach captures the activity as the
 * callback and onCreate sends the default selection. onCreateView builds and styles the menu and
 * wires the fixed items. The activity must then call setUp, which sizes the drawer, attaches an
 * ActionBarDrawerToggle and highlights the item for the current screen. Each click goes through
 * selectItem, which records the chosen constant, closes the drawer and notifies the activity. The
 * constant is saved and restored with the instance state.
 */
package co.nz.melvono.whstl.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.constants.Constant;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Shared preference key recording whether the user has opened the drawer.
     */
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";

    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks mCallbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * Both fields stay null until setUp runs, which is why isDrawerOpen and selectItem check
     * mDrawerLayout before using either of them.
     */
    private DrawerLayout mDrawerLayout;
    private View mFragmentContainerView;

    /**
     * Holds the last constant passed to selectItem, not a list index; onSaveInstanceState writes
     * it and onCreate reads it back.
     */
    private int mCurrentSelectedPosition = 0;
    /**
     * True only when onCreate received a saved bundle; it stops the default selection from being
     * sent a second time after a restore.
     */
    private boolean mFromSavedInstanceState;
    /**
     * Loaded from default shared preferences in onCreate and set to true on the first drawer open.
     */
    private boolean mUserLearnedDrawer;

    private Context mContext;
    /**
     * Created in onCreateView and read in onResume to fill in the user name.
     */
    private SharedPreferenceManager preferenceManager;

    // Constants
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";


    /**
     * These views are kept as fields because setUpMenuItems re-highlights them or onResume
     * refreshes them after onCreateView; the other menu views stay local to onCreateView.
     */
    private TextView txtUserName;
    private TextView txtNearBy;
    private TextView txtAwards;
    private TextView txtAgencies;
    private TextView txtStaffOffers;
    private TextView txtNewsFeed;
    private TextView txtAllStories;
    /**
     * The menu constant passed to setUp; setUpMenuItems uses it to choose which item to highlight.
     */
    private int currentScreen;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer. See PREF_USER_LEARNED_DRAWER for details.
        mUserLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean(PREF_USER_LEARNED_DRAWER, false);

        if (savedInstanceState != null) {
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
        }

        // Select the default item (0). A restored position is kept but not sent again, which
        // would repeat its action.
        if (!mFromSavedInstanceState) {
            // onAttach runs before onCreate, so mCallbacks is already set and the activity
            // receives the default position. mDrawerLayout is still null here, so selectItem does
            // not try to close the drawer.
            selectItem(mCurrentSelectedPosition);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View v = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        preferenceManager = new SharedPreferenceManager(getActivity());

        final TextView txtKiaOra = (TextView) v.findViewById(R.id.txtMenuKiaOra);
        final TextView txtMenuFilters = (TextView) v.findViewById(R.id.menuFilters);
        txtNewsFeed = (TextView) v.findViewById(R.id.menuNewsFeed);
        final TextView txtEvents = (TextView) v.findViewById(R.id.menuEvents);
        final TextView txtLogOut = (TextView) v.findViewById(R.id.menuLogout);
        txtUserName = (TextView) v.findViewById(R.id.menuTxtUserName);
        final TextView txtScan = (TextView) v.findViewById(R.id.scan);
        txtNearBy = (TextView) v.findViewById(R.id.nearBy);
        final TextView txtContact = (TextView) v.findViewById(R.id.menuContactUs);
        final TextView txtEditProfile = (TextView) v.findViewById(R.id.menuEditProfile);
        txtStaffOffers = (TextView) v.findViewById(R.id.menuStaffOffer);
        txtAgencies = (TextView) v.findViewById(R.id.menuAgencies);
        txtAllStories = (TextView) v.findViewById(R.id.menuAllStories);
        txtAwards = (TextView) v.findViewById(R.id.menuAwards);


        // Awards, staff offers and agencies are shown, while near-by and scan are hidden; the
        // hidden items are still styled and may still get click listeners.
        txtAwards.setVisibility(View.VISIBLE);
        txtNearBy.setVisibility(View.GONE);
        txtStaffOffers.setVisibility(View.VISIBLE);
        txtAgencies.setVisibility(View.VISIBLE);
        txtScan.setVisibility(View.GONE);

        Util.setHeadingTextStyle(getActivity(), txtKiaOra);
        Util.setMenuItemTextStyle(getActivity(), txtNewsFeed);
        Util.setMenuItemTextStyle(getActivity(), txtEvents);
        Util.setMenuItemTextStyle(getActivity(), txtLogOut);
        Util.setMenuItemTextStyle(getActivity(), txtUserName);
        Util.setMenuItemTextStyle(getActivity(), txtScan);
        Util.setMenuItemTextStyle(getActivity(), txtNearBy);
        Util.setMenuItemTextStyle(getActivity(), txtMenuFilters);
        Util.setMenuItemTextStyle(getActivity(), txtContact);
        Util.setMenuItemTextStyle(getActivity(), txtEditProfile);
        Util.setMenuItemTextStyle(getActivity(), txtStaffOffers);
        Util.setMenuItemTextStyle(getActivity(), txtAgencies);
        Util.setMenuItemTextStyle(getActivity(), txtAllStories);
        Util.setMenuItemTextStyle(getActivity(), txtAwards);

        final ImageView menuExit = (ImageView) v.findViewById(R.id.menuExit);

        // Only the items that can never be the highlighted screen get their listeners here. The
        // six switchable items get theirs in invalidateViews during setUp, so setUp must run after
        // this view exists.
        txtMenuFilters.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectItem(Constant.MENU_FILTERS);

            }
        });

        menuExit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectItem(Constant.MENU_EXIT);

            }
        });

        txtLogOut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectItem(Constant.MENU_LOGOUT);

            }
        });

        txtEvents.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectItem(Constant.MENU_EVENT);

            }
        });

        txtScan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectItem(Constant.MENU_SCAN);
            }
        });


        txtContact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectItem(Constant.MENU_CONTACT);
            }
        });

        txtEditProfile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                selectItem(Constant.MENU_EDIT_PROFILE);
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guard skips the update when no view has been created; preferenceManager is assigned
        // in onCreateView alongside txtUserName, so it is ready whenever the view is.
        if (txtUserName != null) {
            txtUserName.setText(preferenceManager.getStringData("USER_NAME"));
        }
    }

    /**
     * Returns false until setUp has supplied the DrawerLayout.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId    The android:id of this fragment in its activity's layout.
     * @param drawerLayout  The DrawerLayout containing this fragment's UI.
     * @param currentScreen The screen whose menu item is shown as selected.
     */
    public void setUp(int fragmentId,
                      DrawerLayout drawerLayout, int currentScreen) {
        this.currentScreen = currentScreen;
        mContext = mContext;
        // The drawer view is looked up in the activity's layout, so the activity must have set its
        // content view before calling setUp.
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        // The drawer takes four fifths of the device width, computed with integer division; for
        // example a width of 1080 gives 1080 - 1080/5 = 864.
        mFragmentContainerView.getLayoutParams().width = Util.getDeviceWidth(getActivity()) - Util.getDeviceWidth(getActivity()) / 5;

        mDrawerLayout = drawerLayout;


        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.drawable.ic_drawer,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer events can arrive after the fragment has been removed, when getActivity()
                // would be null; the guard returns early in that case.
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                // On the first open the flag is set in memory and saved with apply(), which writes
                // asynchronously, so later opens skip the preference write.
                if (!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER, true).apply();
                }

                getActivity().supportInvalidateOptionsMenu();
            }
        };


        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
        }


        // syncState is posted to run after the DrawerLayout's pending layout, so the toggle's
        // indicator matches the drawer's actual open or closed state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });


        // setDrawerListener replaces any listener set earlier, so the toggle becomes the drawer's
        // only listener.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        setUpMenuItems();
    }

    /**
     * Resets all six switchable items to white with their listeners restored, then highlights one.
     * For example, MENU_AWARDS turns txtAwards to the selected colour and removes its click
     * listener; any unmatched value highlights the news feed.
     */
    private void setUpMenuItems() {
        invalidateViews();
        switch (currentScreen) {
            case Constant.MENU_NEAR_BY:

                setSelectedItem(txtNearBy);

                break;
            case Constant.MENU_STAFF_OFFERS:

                setSelectedItem(txtStaffOffers);

                break;
            case Constant.MENU_NEWS_FEED:
                setSelectedItem(txtNewsFeed);

                break;
            case Constant.MENU_ALL_STORIES:

                setSelectedItem(txtAllStories);

                break;
            case Constant.MENU_AGENCIES:

                setSelectedItem(txtAgencies);

                break;
            case Constant.MENU_AWARDS:

                setSelectedItem(txtAwards);

                break;
            default:

                setSelectedItem(txtNewsFeed);
                break;
        }

    }

    /**
     * Tints the text and the left compound drawable, which each item needs for the index 0 lookup.
     * Clearing the listener makes a tap on the current screen do nothing.
     */
    private void setSelectedItem(TextView textView) {
        textView.setTextColor(getResources().getColor(R.color.menu_selected_color));
        textView.getCompoundDrawables()[0].setColorFilter(getResources().getColor(R.color.menu_selected_color),
                PorterDuff.Mode.SRC_ATOP);
        textView.setOnClickListener(null);
    }

    /**
     * Listeners are attached again here because setSelectedItem may have removed one on an earlier
     * pass; each listener sends its item's menu constant.
     */
    private void invalidateViews() {

        txtAllStories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                selectItem(Constant.MENU_ALL_STORIES);
            }
        });

        txtNewsFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectItem(Constant.MENU_NEWS_FEED);


            }
        });

        txtStaffOffers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectItem(Constant.MENU_STAFF_OFFERS);

            }
        });

        txtAgencies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(Constant.MENU_AGENCIES);

            }
        });

        txtNearBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(Constant.MENU_NEAR_BY);
            }
        });

        txtAwards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(Constant.MENU_AWARDS);
            }
        });


        // Resetting all six colours clears any earlier highlight before setUpMenuItems applies the
        // new one.
        invalidateTextView(txtStaffOffers);
        invalidateTextView(txtAgencies);
        invalidateTextView(txtAllStories);
        invalidateTextView(txtNearBy);
        invalidateTextView(txtNewsFeed);
        invalidateTextView(txtAwards);


    }

    private void invalidateTextView(TextView textView) {
        textView.setTextColor(getResources().getColor(R.color.white_text));
        textView.getCompoundDrawables()[0].setColorFilter(getResources().getColor(R.color.white_text), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * The drawer or the callback may be absent, before setUp or after onDetach, and each step is
     * skipped on its own. The position is still recorded, so it is saved.
     */
    private void selectItem(int position) {
        mCurrentSelectedPosition = position;
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast when the host activity lacks the callback interface, turning the cast
            // error into a clearer message.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference means selections made after detaching reach no activity.
        mCallbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the last menu constant, which onCreate reads back without sending it again.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // mDrawerToggle is only assigned in setUp, so this depends on setUp having run first.
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }
}
