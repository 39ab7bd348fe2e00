/*
 * Shows stories near the user on a Google map, each as a numbered marker, with the same stories
 * listed in a grid below the map. The map loads asynchronously; onMapReady installs a clusterer
 * and then either asks for a location fix or uses one already held in GetCurrentLocation. A fix
 * moves the camera and calls getAllStories, whose success callback rebuilds storiesList, the
 * cluster items and the grid adapter. A story's index in storiesList is its cluster item's code
 * and its shown number, and its id travels in the marker snippet, which is how marker taps find
 * the story to open. The redo-search button runs the same search around the current camera centre
 * and broadcasts that point.
 */
package co.nz.melvono.whstl.tab.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.constants.Constant;
import co.nz.melvono.whstl.mobile.listners.GetCurrentLocation;
import co.nz.melvono.whstl.mobile.listners.LocationListener;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.vo.story.Story;
import co.nz.melvono.whstl.tab.adapter.Story.GridMapStoriesAdapter;
import co.nz.melvono.whstl.tab.story.TabStoryActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.clustering.algo.StaticCluster;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.geometry.Bounds;
import com.google.maps.android.geometry.Point;
import com.google.maps.android.projection.SphericalMercatorProjection;
import com.google.maps.android.quadtree.PointQuadTree;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NearbyStoriesFragment extends Fragment implements OnMapReadyCallback, View.OnClickListener, GoogleMap.OnMapClickListener {

    private SupportMapFragment supportMapFragment;
    private GoogleMap googleMap;
    /**
     * Each MyItem code is an index into this list, so the list and itemList must be rebuilt
     * together; the renderer and the info-window adapter both read it by position or by story id.
     */
    private List<Story> storiesList = new ArrayList<>();
    public double mUserLatitude;
    public double mUserLongitude;
    private boolean isGpsEnabled = false;
    private boolean isNetworkEnabled = false;
    /**
     * The marker whose info window is open, so that a second tap on it closes the window instead
     * of reopening it.
     */
    private Marker lastOpened = null;
    /**
     * Set by the info-window adapter when a story marker's window is built, and read later by the
     * window's click handlers to open that story.
     */
    private Story clickedStory = null;
    private boolean isMarkerClicked;
    private boolean isMapLarger;
    /**
     * The cluster items currently added to mClusterManager, kept so they can be removed one by one
     * before a new result is loaded.
     */
    private List<MyItem> itemList = new ArrayList<>();
    private SharedPreferenceManager preferenceManager;

    GridMapStoriesAdapter mGridMapStoriesAdapter;

    @Bind(R.id.gridStories)
    GridView gridStoryView;

    @Bind(R.id.redoSearch)
    Button btnRedoSearch;

    /**
     * The point where stories are searched and where addItems recentres the camera; it is read
     * back from the camera after each move.
     */
    private LatLng centerLat;
    private ProgressDialog progressDialog;
    private MapFragment mapFragment;
    private ClusterManager<MyItem> mClusterManager;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_activity_nearby_stories, container, false);
        btnRedoSearch = (Button) v.findViewById(R.id.redoSearch);
        gridStoryView = (GridView) v.findViewById(R.id.gridStories);
        preferenceManager = new SharedPreferenceManager(getActivity());
        // The map is a child fragment in this layout, and onMapReady runs only once it is ready,
        // so every map-dependent step starts there.
        supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        supportMapFragment.getMapAsync(this);
        btnRedoSearch.setOnClickListener(this);
        Util.setPrimaryButtonTextStyle(getActivity(), btnRedoSearch);
        return v;
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Starting value only, so that addItems has a centre even before any location fix has been
        // received.
        centerLat = googleMap.getCameraPosition().target;
        googleMap.setOnMapClickListener(this);
        googleMap.setMyLocationEnabled(true);
        setUpClusterer();
        // A latitude of exactly 0 is taken to mean no fix has been stored yet, so a new lookup
        // starts; otherwise the stored fix is used straight away.
        if (GetCurrentLocation.latitude == 0) {
            initiateGps();
        } else {
            processAfterLocationReceived();
        }
        // This listener is set after setUpClusterer, so it takes marker taps in place of the
        // cluster manager. A tap recentres the map and toggles that marker's info window.
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(final Marker marker) {
                if (lastOpened != null) {
                    // Close the info window
                    lastOpened.hideInfoWindow();

                    // Is the marker the same marker that was already open
                    if (lastOpened.equals(marker)) {
                        // Nullify the lastOpened object
                        lastOpened = null;
                        // Return so that the info window isn't opened again
                        return true;
                    }
                }
                CameraUpdate center =
                        CameraUpdateFactory.newLatLng(marker.getPosition());

                googleMap.moveCamera(center);

                marker.showInfoWindow();

                // Re-assign the last openned such that we can close it later
                lastOpened = marker;

                // Event was handled by our code do not launch default behaviour.
                return true;
            }
        });

    }

    private void setUpClusterer() {
        // Items are clustered by the custom algorithm below and drawn by MyClusterRenderer; the
        // manager follows camera changes so that it can recluster when the zoom changes.
        mClusterManager = new ClusterManager<MyItem>(getActivity(), googleMap);

        googleMap.setOnCameraChangeListener(mClusterManager);
        googleMap.setOnMarkerClickListener(mClusterManager);

        mClusterManager.setRenderer(new MyClusterRenderer(getActivity(), googleMap, mClusterManager));
        mClusterManager.setAlgorithm(new CustomNonHierarchicalDistanceBasedAlgorithm<MyItem>());
    }


    /**
     * Draws single stories as numbered markers and groups of two or more as one large oval marker.
     */
    public class MyClusterRenderer extends DefaultClusterRenderer<MyItem> {

        private final IconGenerator mClusterIconGenerator = new IconGenerator(getActivity());

        public MyClusterRenderer(Context context, GoogleMap map, ClusterManager<MyItem> clusterManager) {
            super(context, map, clusterManager);
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster<MyItem> cluster) {
            // A cluster of one is drawn as an ordinary item marker, so each story standing alone
            // keeps its own number.
            return cluster.getSize() > 1;
        }

        @Override
        protected void onBeforeClusterItemRendered(MyItem item, MarkerOptions markerOptions) {
            // The layout inflater is taken from the activity, so nothing is set on the options
            // once the fragment has left it, and the default marker is used.
            if (getActivity() != null) {
                // The story id stored in the snippet is what getInfoWindow matches against
                // storiesList to find the tapped story.
                markerOptions.snippet(storiesList.get(item.getCode()).getStoryID());
                View customMarkerView = getActivity().getLayoutInflater().inflate(R.layout.tab_cluster_marker, null);
                TextView mTextView = (TextView) customMarkerView.findViewById(R.id.txtStoryNumber);
                // Numbers start at 1; for example the story at index 0 is labelled "1".
                int pos = item.getCode() + 1;
                mTextView.setText("" + pos);

                // The inflated view has no parent, so it is measured and laid out by hand at its
                // natural size before it is drawn into a bitmap of exactly that size.
                customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight());
                customMarkerView.buildDrawingCache();
                Bitmap returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(),
                        customMarkerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(returnedBitmap);
                // Clears the new bitmap before the background drawable and the view are drawn onto
                // it.
                canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
                Drawable drawable = customMarkerView.getBackground();
                if (drawable != null) {
                    drawable.draw(canvas);
                }
                customMarkerView.draw(canvas);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(returnedBitmap));
            }
        }

        @Override
        protected void onClusterItemRendered(MyItem clusterItem, Marker marker) {
            super.onClusterItemRendered(clusterItem, marker);
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<MyItem> cluster, MarkerOptions markerOptions) {
            // Every cluster gets the same icon, whatever its size.
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.oval_marker_large));

        }
    }

    /**
     * A map point for one story, whose code is the story's index in storiesList.
     */
    public class MyItem implements ClusterItem {
        private final LatLng mPosition;
        private int code;

        public MyItem(double lat, double lng) {
            mPosition = new LatLng(lat, lng);
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }
    }


    /**
     * Groups items that fall within a fixed screen-sized square of one another at the current
     * zoom, giving each item to the nearest cluster centre that covers it.
     */
    public class CustomNonHierarchicalDistanceBasedAlgorithm<MarkerItem extends ClusterItem> implements Algorithm<MarkerItem> {
        /**
         * The side of the search square, in pixels of a 256-pixel world tile at zoom 0, scaled
         * down by 2 for each zoom level.
         */
        public final static int MAX_DISTANCE_AT_ZOOM = 100;

        private final Collection<QuadItem<MarkerItem>> mItems = new ArrayList<QuadItem<MarkerItem>>();

        /**
         * The tree covers the unit square, matching PROJECTION below, which maps the whole world
         * into x and y from 0 to 1.
         */
        private final PointQuadTree<QuadItem<MarkerItem>> mQuadTree = new PointQuadTree<QuadItem<MarkerItem>>(0, 1, 0, 1);

        private final SphericalMercatorProjection PROJECTION = new SphericalMercatorProjection(1);

        @Override
        public void addItem(MarkerItem item) {
            // The list and the tree are changed together under the tree's lock, which getClusters
            // and getItems also take, so readers never see the two out of step.
            final QuadItem<MarkerItem> quadItem = new QuadItem<MarkerItem>(item);
            synchronized (mQuadTree) {
                mItems.add(quadItem);
                mQuadTree.add(quadItem);
            }
        }

        @Override
        public void addItems(Collection<MarkerItem> items) {
            for (MarkerItem item : items) {
                addItem(item);
            }
        }

        @Override
        public void clearItems() {
            synchronized (mQuadTree) {
                mItems.clear();
                mQuadTree.clear();
            }
        }

        @Override
        public void removeItem(MarkerItem item) {
            // The remaining items are collected into a new list and tree, and the algorithm's own
            // list and tree are then cleared and refilled from them. An entry is dropped when its
            // stored position is the same LatLng instance the item returns; MyItem always returns
            // its one final LatLng, so this matches the entry that was created for that item.
            Collection<QuadItem<MarkerItem>> items = new ArrayList<QuadItem<MarkerItem>>();
            PointQuadTree<QuadItem<MarkerItem>> quadTree = new PointQuadTree<>(0, 1, 0, 1);
            for (QuadItem<MarkerItem> temp : mItems) {
                if (item.getPosition() != temp.getPosition()) {
                    synchronized (quadTree) {
                        items.add(temp);
                        quadTree.add(temp);
                    }
                }
            }
            clearItems();
            for (QuadItem<MarkerItem> temp : items) {
                synchronized (mQuadTree) {
                    mItems.add(temp);
                    mQuadTree.add(temp);
                }
            }
        }

        /**
         * This algorithm works as follows: a QuadTree is used to store
         * ClusterItems; each ClusterItem is inserted into the quad tree. A QuadTree
         * allows for fast lookup of nearby points. As nearby ClusterItems are found
         * they are marked as visited and placed into a new
         * cluster. This new cluster is then added to the results of getClusters().
         */
        @Override
        public Set<? extends Cluster<MarkerItem>> getClusters(double zoom) {
            // The zoom is truncated first. For example at zoom 12.7: 100 / 2^12 / 256 = 100 /
            // 1,048,576, about 0.0000954 of the world's width, so each item searches about
            // 0.0000477 on each side of itself.
            final double zoomSpecificSpan = MAX_DISTANCE_AT_ZOOM / Math.pow(2, (int) zoom) / 256;

            Set<QuadItem<MarkerItem>> visitedCandidates = new HashSet<QuadItem<MarkerItem>>();
            Set<Cluster<MarkerItem>> results = new HashSet<Cluster<MarkerItem>>();
            Map<QuadItem<MarkerItem>, Double> distanceToCluster = new HashMap<QuadItem<MarkerItem>, Double>();
            Map<QuadItem<MarkerItem>, StaticCluster<MarkerItem>> itemToCluster = new HashMap<QuadItem<MarkerItem>, StaticCluster<MarkerItem>>();

            synchronized (mQuadTree) {
                // Items are visited in insertion order, so an earlier item becomes the centre of a
                // cluster and later items inside its square are taken into that cluster instead of
                // starting their own.
                for (QuadItem<MarkerItem> candidate : mItems) {
                    if (visitedCandidates.contains(candidate)) {
                        // Candidate is already part of another cluster.
                        continue;
                    }

                    // The search square can also contain items that are already in another
                    // cluster; the distance check below decides which of the two clusters keeps
                    // them.
                    Bounds searchBounds = createBoundsFromSpan(candidate.getPoint(), zoomSpecificSpan);
                    Collection<QuadItem<MarkerItem>> clusterItems = mQuadTree.search(searchBounds);
                    // The square always contains the candidate itself, so a size of 1 means it has
                    // no neighbours. The QuadItem then serves as its own one-item cluster at
                    // distance 0, so no later cluster can take it.
                    if (clusterItems.size() == 1) {
                        // Only the current marker is in range. Just add the single item to the results.
                        results.add(candidate);
                        visitedCandidates.add(candidate);
                        distanceToCluster.put(candidate, 0d);
                        continue;
                    }
                    // The cluster is placed at the candidate's own position, not at the average of
                    // its members.
                    StaticCluster<MarkerItem> cluster = new StaticCluster<MarkerItem>(candidate.mClusterItem.getPosition());
                    results.add(cluster);

                    for (QuadItem<MarkerItem> clusterItem : clusterItems) {
                        Double existingDistance = distanceToCluster.get(clusterItem);
                        double distance = distanceSquared(clusterItem.getPoint(), candidate.getPoint());
                        // An item keeps its current cluster only when it is strictly closer to
                        // that cluster's centre. For example, at squared distances 4 to the old
                        // centre and 1 to the new one it moves; at equal distances it also moves.
                        if (existingDistance != null) {
                            // Item already belongs to another cluster. Check if it's closer to this cluster.
                            if (existingDistance < distance) {
                                continue;
                            }
                            // Move item to the closer cluster.
                            itemToCluster.get(clusterItem).remove(clusterItem.mClusterItem);
                        }
                        // Squared distances are compared, which gives the same order as true
                        // distances with no square root.
                        distanceToCluster.put(clusterItem, distance);
                        cluster.add(clusterItem.mClusterItem);
                        itemToCluster.put(clusterItem, cluster);
                    }
                    // Every item in range is marked as visited, including ones kept by an earlier
                    // cluster, so none of them starts a cluster of its own.
                    visitedCandidates.addAll(clusterItems);
                }
            }
            return results;
        }

        @Override
        public Collection<MarkerItem> getItems() {
            final List<MarkerItem> items = new ArrayList<MarkerItem>();
            synchronized (mQuadTree) {
                for (QuadItem<MarkerItem> quadItem : mItems) {
                    items.add(quadItem.mClusterItem);
                }
            }
            return items;
        }

        private double distanceSquared(Point a, Point b) {
            return (a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y);
        }

        private Bounds createBoundsFromSpan(Point p, double span) {
            // TODO: Use a span that takes into account the visual size of the marker, not just its
            // LatLng.
            double halfSpan = span / 2;
            return new Bounds(
                    p.x - halfSpan, p.x + halfSpan,
                    p.y - halfSpan, p.y + halfSpan);
        }

        /**
         * Serves both as a quad tree entry and as a one-item cluster, so a lone item can go
         * straight into the results of getClusters.
         */
        private class QuadItem<T extends ClusterItem> implements PointQuadTree.Item, Cluster<T> {
            private final T mClusterItem;
            private final Point mPoint;
            private final LatLng mPosition;
            private Set<T> singletonSet;

            private QuadItem(T item) {
                mClusterItem = item;
                mPosition = item.getPosition();
                // The projected point is computed once here, and the tree and the distance checks
                // both use it.
                mPoint = PROJECTION.toPoint(mPosition);
                singletonSet = Collections.singleton(mClusterItem);
            }

            @Override
            public Point getPoint() {
                return mPoint;
            }

            @Override
            public LatLng getPosition() {
                return mPosition;
            }

            @Override
            public Set<T> getItems() {
                return singletonSet;
            }

            @Override
            public int getSize() {
                return 1;
            }
        }
    }

    /**
     * Each story's coordinates are read with index 0 as latitude and index 1 as longitude, and the
     * item's code is set to the story's list index before the item is added to the manager.
     */
    private void addItems() {
        for (int i = 0; i < storiesList.size(); i++) {
            double lat = storiesList.get(i).getLocation().getCoordinates().get(0);
            double lng = storiesList.get(i).getLocation().getCoordinates().get(1);
            MyItem offsetItem = new MyItem(lat, lng);
            offsetItem.setCode(i);
            itemList.add(offsetItem);
            mClusterManager.addItem(offsetItem);
        }
        // Clustered once the items are added: the camera move below re-clusters only on a zoom change.
        mClusterManager.cluster();
        // The zoom is fixed at 12 around centerLat, whatever zoom the user had before the search.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLat, 12));
    }

    /**
     * Removes only the items tracked in itemList; the caller clears itemList afterwards.
     */
    private void removeItems() {
        for (int i = 0; i < itemList.size(); i++) {
            mClusterManager.removeItem(itemList.get(i));
        }
    }

    /**
     * Runs a nearby-story search around the given point and, on success, replaces the markers and
     * the grid with the result. The progress dialog opened here is closed by both callbacks.
     */
    private void getAllStories(final double lat, final double lng) {
        showProgressDialog();
        googleMap.clear();
        // The third argument is passed as the string "100".
        RestClient.getInstance(getActivity()).getCommonService(preferenceManager).searchNearByStories(lat, lng, "100", new Callback<List<Story>>() {
            @Override
            public void success(List<Story> stories, Response response) {
                dismissProgressDialog();

                if (storiesList != null)
                    storiesList.clear();
                // Old items are taken out of the cluster manager before storiesList is refilled,
                // because their codes index into the list that is being replaced.
                if (itemList.size() > 0) {
                    removeItems();
                    itemList.clear();
                }
                storiesList.addAll(stories);

                // With no stories, no markers are added and the old adapter is only told that its
                // data changed, which it shares with storiesList, now empty.
                if (storiesList != null && storiesList.size() > 0) {
                    setMapMarkers();
                    // A new adapter is made for each successful result, and the grid position is
                    // used directly as an index into storiesList on tap.
                    mGridMapStoriesAdapter = new GridMapStoriesAdapter(getActivity(), storiesList, !Util.isOfflineMode());
                    gridStoryView.setAdapter(mGridMapStoriesAdapter);
                    gridStoryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent storyIntent = new Intent(getActivity(), TabStoryActivity.class);
                            storyIntent.putExtra("STORY_HEADER", "News Feed");
                            storyIntent.putExtra("storyId", storiesList.get(position).getStoryID());
                            startActivity(storyIntent);
                        }
                    });
                } else {
                    if (mGridMapStoriesAdapter != null) {
                        mGridMapStoriesAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                dismissProgressDialog();
                // The callback can arrive after the fragment has left its activity, in which case
                // no toast is shown.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void onBackClick(View v) {

    }

    /**
     * Adds the markers, then sets how a tapped marker's info window is built and what a tap on
     * that window opens.
     */
    private void setMapMarkers() {
        addItems();
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                View mapView = null;
                isMarkerClicked = true;
                // Finds the story whose id matches the marker snippet, ignoring case; clickedStory
                // keeps its earlier value when nothing matches.
                for (int i = 0; i < storiesList.size(); i++) {
                    if (marker.getSnippet() != null && marker.getSnippet().equalsIgnoreCase(storiesList.get(i).getStoryID())) {
                        clickedStory = storiesList.get(i);
                        break;
                    }
                }
                // Only story markers carry a snippet. A tap on a cluster marker zooms in two
                // levels around it and shows no custom window, which can split the cluster.
                if (marker.getSnippet() != null) {
                    mapView = getActivity().getLayoutInflater().inflate(R.layout.new_marker_popup, null);
                    FrameLayout layoutBlackCircle = (FrameLayout) mapView.findViewById(R.id.layoutBlackCircle);
                    TextView txtStoryName = (TextView) mapView.findViewById(R.id.txtDStoryName);
                    TextView txtStoryDistance = (TextView) mapView.findViewById(R.id.txtDistance);
                    txtStoryName.setText(clickedStory.getHeading());
                    String distance = getDistance();
                    txtStoryDistance.setText(distance);
                    Util.setSecondaryTextStyle(getActivity(), txtStoryName);
                    Util.setSecondaryTextStyle(getActivity(), txtStoryDistance);
                    layoutBlackCircle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent storyIntent = new Intent(getActivity(), TabStoryActivity.class);
                            storyIntent.putExtra("STORY_HEADER", "News Feed");
                            storyIntent.putExtra("storyId", clickedStory.getStoryID());
                            startActivity(storyIntent);
                        }
                    });
                } else {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), googleMap.getCameraPosition().zoom + 2));
                }
                return mapView;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }


        });
        // Opens the story last chosen in getInfoWindow, which runs for the same marker before its
        // window can be tapped.
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Intent storyIntent = new Intent(getActivity(), TabStoryActivity.class);
                storyIntent.putExtra("STORY_HEADER", "News Feed");
                storyIntent.putExtra("storyId", clickedStory.getStoryID());
                startActivity(storyIntent);
            }
        });
    }

    /**
     * Errors from showing the dialog, for example once the activity is gone, are printed and
     * ignored. progressDialog holds only the most recent dialog, and dismissProgressDialog closes
     * that one.
     */
    private void showLocationProgressDialog() {
        try {
            progressDialog = ProgressDialog.show(getActivity(), "", "Fetching your current location");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgressDialog() {
        try {
            progressDialog = ProgressDialog.show(getActivity(), "", "Please wait...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The value is read as kilometres: below 1 it is shown as whole metres, otherwise with two
     * decimals. For example 0.456 gives "456m" and 2.3456 gives "2.35km".
     */
    private String getDistance() {
        String distanceToReturn;
        Double d = clickedStory.getDistance();
        if (d < 1.0) {
            d = d * 1000;
            distanceToReturn = String.format("%.0f", d) + "m";
        } else {
            distanceToReturn = String.format("%.2f", d) + "km";
        }
        return distanceToReturn;
    }


    /**
     * A lookup starts only when both GPS and the network provider are on; otherwise the progress
     * dialog closes and the user is asked to open the location settings.
     */
    private void initiateGps() {
        showLocationProgressDialog();
        isGpsEnabled = Util.isGpsEnabled(getActivity());
        isNetworkEnabled = Util.isNetworkEnabled(getActivity());
        if (isNetworkEnabled && isGpsEnabled) {
            GetCurrentLocation getCurrentLocation = new GetCurrentLocation();
            // The result comes back through locationListener, which runs
            // processAfterLocationReceived on the UI thread.
            getCurrentLocation.setLocationListener(locationListener);
            getCurrentLocation.getLocation(getActivity(), isGpsEnabled, isNetworkEnabled);
        } else {
            dismissProgressDialog();
            showNetworkAlertDialog();
        }
    }

    /**
     * OK opens the system location settings, and the result comes back to onActivityResult with
     * CALL_LOCATION_SETTINGS. Cancel dismisses the dialog and shows it again.
     */
    private void showNetworkAlertDialog() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle("Enable GPS services");
        dialog.setMessage("All your location services are either disabled" + "or unavailable, Do you want to enable them from settings");
        dialog.setCancelable(true);
        dialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), Constant.CALL_LOCATION_SETTINGS);
                        paramDialogInterface.dismiss();
                    }

                });
        dialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                        paramDialogInterface.dismiss();
                        dialog.show();
                    }
                });
        dialog.create();
        dialog.show();

    }

    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationUpdate() {
            // The location callback may come from another thread, and the map and dialogs are
            // updated on the UI thread. A fix that arrives after the fragment left is dropped.
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    processAfterLocationReceived();
                }
            });
        }
    };

    /**
     * Reads the fix that GetCurrentLocation holds in static fields, centres the map on it at zoom
     * 13, and searches from that point. The camera target is read back so that addItems later
     * recentres on the same point.
     */
    private void processAfterLocationReceived() {
        dismissProgressDialog();
        mUserLatitude = GetCurrentLocation.latitude;
        mUserLongitude = GetCurrentLocation.longitude;
        LatLng currentLatLng = new LatLng(mUserLatitude, mUserLongitude);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 13));
        centerLat = googleMap.getCameraPosition().target;
        getAllStories(mUserLatitude, mUserLongitude);
    }

    /**
     * The search uses the current camera centre rather than the user's location, and the same
     * point is sent by a local broadcast under "EXTRA_LAT" and "EXTRA_LON" to any receivers
     * registered for it.
     */
    @Override
    public void onClick(View v) {
        googleMap.clear();
        centerLat = googleMap.getCameraPosition().target;
        getAllStories(centerLat.latitude, centerLat.longitude);
        Intent intent = new Intent("BROADCAST_UPDATE_NEARBY_STORY");
        intent.putExtra("EXTRA_LAT", centerLat.latitude);
        intent.putExtra("EXTRA_LON", centerLat.longitude);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the location settings opened by the dialog: the providers are checked again,
        // and the lookup starts or the prompt shows again.
        if (requestCode == Constant.CALL_LOCATION_SETTINGS) {
            initiateGps();
        }
    }

    /**
     * Clears the flag that getInfoWindow sets; no other action is taken on a map tap.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (isMarkerClicked) {
            isMarkerClicked = false;
        }
    }
}
