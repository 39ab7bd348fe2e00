/*
 * Shows stories near the user on a clustered map above a grid, and lets the user re-run the search
 * around the map centre. onMapReady sets up clustering, then either asks for a location fix or
 * reuses a stored one. processAfterLocationReceived centres the map and calls getAllStories, whose
 * success callback rebuilds storiesList and the cluster items together before filling the grid.
 * Each MyItem's code is an index into storiesList; the renderer turns it into a story-ID snippet,
 * and the info window matches that snippet back to a story. Tapping empty map toggles the map
 * between two heights.
 */
package co.nz.melvono.whstl.mobile.story;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.nz.melvono.whstl.R;
import co.nz.melvono.whstl.mobile.AbstractNavigationDrawerActivity;
import co.nz.melvono.whstl.mobile.NavigationDrawerFragment;
import co.nz.melvono.whstl.mobile.adapter.Story.GridGroupStoryListAdapter;
import co.nz.melvono.whstl.mobile.constants.Constant;
import co.nz.melvono.whstl.mobile.listners.GetCurrentLocation;
import co.nz.melvono.whstl.mobile.listners.LocationListener;
import co.nz.melvono.whstl.mobile.network.RestClient;
import co.nz.melvono.whstl.mobile.utils.SharedPreferenceManager;
import co.nz.melvono.whstl.mobile.utils.Util;
import co.nz.melvono.whstl.mobile.views.CircularImageView;
import co.nz.melvono.whstl.mobile.vo.story.Story;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NearbyStoriesActivity extends AbstractNavigationDrawerActivity implements OnMapReadyCallback,
		View.OnClickListener, OnMapClickListener {

	/**
	 * Holds the latest search results. The grid adapter, the renderer's index lookup and the info
	 * window all read this one list, so it is cleared and refilled in place rather than replaced.
	 */
	private List<Story> storiesList = new ArrayList<Story>();

	@Bind(R.id.gridStories) GridView gridStoryView;
	@Bind(R.id.redoSearch) Button btnRedoSearch;

	private boolean isGpsEnabled = false;
	public double mUserLongitude;
	public double mUserLatitude;
	private boolean isNetworkEnabled = false;
	/**
	 * Set whenever getInfoWindow builds a window, so the next tap on empty map only clears it
	 * instead of resizing the map.
	 */
	private boolean isMarkerClicked;
	private boolean isMapLarger;

	private GoogleMap googleMap;

	private ProgressDialog progressDialog;
	/**
	 * Camera target to return to after markers are added; addItems moves back to it at zoom 12.
	 */
	private LatLng centerLat;

	/**
	 * Marker whose info window is open, or null; it lets a second tap on the same marker close its
	 * window.
	 */
	private Marker lastOpened = null;
	/**
	 * Story matched in getInfoWindow from the marker's snippet; the info-window click handlers
	 * open this story.
	 */
	private Story clickedStory = null;
	GridGroupStoryListAdapter mGridGroupStoryListAdapter;

	private MapFragment mapFragment;
	private SharedPreferenceManager preferenceManager;

	private ClusterManager<MyItem> mClusterManager;
	/**
	 * Mirrors the items handed to mClusterManager, so the next search can remove exactly those
	 * before adding new ones.
	 */
	private List<MyItem> itemList = new ArrayList<MyItem>();
	private DrawerLayout drawerLayout;

	Toolbar toolbar;
	private NavigationDrawerFragment mNavigationDrawerFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby_stories);

		// ButterKnife must bind before btnRedoSearch is used below, or the field would still be
		// null.
		ButterKnife.bind(this);
		preferenceManager = new SharedPreferenceManager(this);
		// The fragment is fetched before makeMapSmaller because that method reads and resizes the
		// fragment's view; onMapReady runs later, once the map is available.
		mapFragment = ((MapFragment) getFragmentManager().findFragmentById(R.id.map));
		mapFragment.getMapAsync(this);
		makeMapSmaller();

		btnRedoSearch.setOnClickListener(this);
		Util.setPrimaryButtonTextStyle(this, btnRedoSearch);

		mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		View logo = getLayoutInflater().inflate(R.layout.actionbar_view, null);
		toolbar.addView(logo);

		TextView ourStoryTV = (TextView) logo.findViewById(R.id.groupName);
		Util.setHeaderTextStyle(NearbyStoriesActivity.this, ourStoryTV);
		ourStoryTV.setText(R.string.menu_nearby);

		ImageView menuView = (ImageView) logo.findViewById(R.id.menu);
		menuView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerLayout.openDrawer(Gravity.LEFT);
			}
		});
		ImageView filterIcon = (ImageView) logo.findViewById(R.id.filter);
		filterIcon.setVisibility(View.INVISIBLE);
	}
	@Override
	protected void onResume() {
		super.onResume();

		mNavigationDrawerFragment.setUp(
				R.id.navigation_drawer, drawerLayout, Constant.MENU_NEAR_BY);
	}
	@Override
	public void onMapReady(final GoogleMap googleMap) {
		this.googleMap = googleMap;
		centerLat = googleMap.getCameraPosition().target;
		googleMap.setOnMapClickListener(this);
		googleMap.setMyLocationEnabled(true);
		setUpClusterer();
		// A latitude of exactly 0 is taken to mean no fix has been stored yet; otherwise the
		// stored position is reused without a new request.
		if (GetCurrentLocation.latitude == 0)
			initiateGps();
		else
			processAfterLocationReceived();
		// This replaces the ClusterManager set as marker click listener in setUpClusterer, because
		// only the last listener set is kept. Tapping the marker whose window is open hides the
		// window and clears lastOpened. Returning true suppresses the map's default centring.
		googleMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				if (lastOpened != null) {
					lastOpened.hideInfoWindow();

					if (lastOpened.equals(marker)) {
						lastOpened = null;
						return true;
					}
				}
				// Centres on the tapped marker at zoom 11 before opening its window, whatever the
				// current zoom is.
				CameraUpdate center = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 11.0F);
				googleMap.moveCamera(center);
				marker.showInfoWindow();
				lastOpened = marker;
				return true;
			}
		});
	}

	@Override
	protected void closeDrawer() {
		drawerLayout.closeDrawer(Gravity.LEFT);
	}

	/**
	 * Must run after googleMap is assigned. Camera changes go to the cluster manager so clusters
	 * are recomputed on zoom, using the renderer and centre-based algorithm defined below.
	 */
	private void setUpClusterer() {
		mClusterManager = new ClusterManager<MyItem>(this, googleMap);
		googleMap.setOnCameraChangeListener(mClusterManager);
		googleMap.setOnMarkerClickListener(mClusterManager);
		MyClusterRenderer markerRenderer = new MyClusterRenderer(this, googleMap, mClusterManager);
		mClusterManager.setRenderer(markerRenderer);
		mClusterManager.setAlgorithm(new CustomNonHierarchicalDistanceBasedAlgorithm<MyItem>());
	}

	private void addItems() {
		for (int i = 0; i < storiesList.size(); i++) {
			// Coordinates are read with index 0 as latitude and index 1 as longitude.
			double lat = storiesList.get(i).getLocation().getCoordinates().get(0);
			double lng = storiesList.get(i).getLocation().getCoordinates().get(1);

			MyItem offsetItem = new MyItem(lat, lng);
			// The code is the item's index in storiesList, which the renderer uses to find the
			// story ID. It matches only because getAllStories rebuilds the list and the items
			// together.
			offsetItem.setCode(i);
			itemList.add(offsetItem);
			mClusterManager.addItem(offsetItem);
		}
		// cluster() runs once the new items exist: the camera move below re-clusters only on a zoom change.
		mClusterManager.cluster();
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLat, 12.0F));
	}

	/**
	 * Removes the items from the cluster manager only; callers clear itemList afterwards.
	 */
	private void removeItems() {
		for (int i = 0; i < itemList.size(); i++) {
			mClusterManager.removeItem(itemList.get(i));
		}
	}

	/**
	 * Clears all markers, shows a wait dialog and asks the service for stories around the given
	 * point; the dialog is dismissed on both success and failure.
	 */
	private void getAllStories(double slat, double slng) {
		showProgressDialog();
		googleMap.clear();

		RestClient.getInstance(NearbyStoriesActivity.this).getCommonService(preferenceManager).searchNearByStories(slat, slng, "50", new Callback<List<Story>>() {

			@Override
			public void success(List<Story> stories, Response arg1) {
				dismissProgressDialog();
				// Old results and old cluster items are dropped before the new list is added, so
				// the codes of the new items match positions in the new list.
				if (storiesList != null)
					storiesList.clear();
				if (itemList.size() > 0) {
					removeItems();
					itemList.clear();
				}
				// After an empty result no markers are added, and an existing grid adapter is only
				// told that its data changed.
				storiesList.addAll(stories);
				if ((storiesList != null) && (storiesList.size() > 0)) {
					setMapMarkers();
					mGridGroupStoryListAdapter = new GridGroupStoryListAdapter(NearbyStoriesActivity.this, storiesList, (!Util.isOfflineMode()), R.layout.grid_stories_map_item);
					gridStoryView.setAdapter(mGridGroupStoryListAdapter);
					gridStoryView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
							// position indexes storiesList directly because the adapter was built
							// from that list.
							Intent storyIntent = new Intent(NearbyStoriesActivity.this, StoryActivity.class);
							storyIntent.putExtra("STORY_HEADER", "News Feed");
							storyIntent.putExtra("storyId", storiesList.get(position).getStoryID());
							startActivity(storyIntent);
						}
					});
				} else if (mGridGroupStoryListAdapter != null)
					mGridGroupStoryListAdapter.notifyDataSetChanged();
			}

			@Override
			public void failure(RetrofitError arg0) {
				dismissProgressDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void onBackClick(View view) {
		finish();
	}

	/**
	 * The info window adapter and click listener are installed again after each search. Both read
	 * storiesList and clickedStory at tap time.
	 */
	private void setMapMarkers() {
		addItems();
		googleMap.setInfoWindowAdapter(new InfoWindowAdapter() {
			@Override
			public View getInfoContents(Marker marker) {
				return null;
			}

			@Override
			public View getInfoWindow(Marker marker) {
				View mapView = null;
				isMarkerClicked = true;
				// Matches the snippet case-insensitively against each story ID; if none matches,
				// clickedStory keeps its previous value.
				for (int i = 0; i < storiesList.size(); i++) {
					if ((marker.getSnippet() != null) && (marker.getSnippet().equalsIgnoreCase(storiesList.get(i).getStoryID()))) {
						clickedStory = storiesList.get(i);
						break;
					}
				}
				if (marker.getSnippet() != null) {
					mapView = getLayoutInflater().inflate(R.layout.marker_popup, null);
					TextView txtView = (TextView) mapView.findViewById(R.id.txtView);
					FrameLayout layoutBlackCircle = (FrameLayout) mapView.findViewById(R.id.layoutBlackCircle);
					TextView txtStoryName = (TextView) mapView.findViewById(R.id.txtDStoryName);
					TextView txtStoryDistance = (TextView) mapView.findViewById(R.id.txtDistance);
					CircularImageView imageStory = (CircularImageView) mapView.findViewById(R.id.imageStoryIcon);

					txtStoryName.setText(clickedStory.getHeading());
					Picasso.with(getApplicationContext()).load(clickedStory.getThumbnail()).into(imageStory);

					// getDistance formats the distance of the clickedStory set above.
					String distance = getDistance();
					txtStoryDistance.setText(distance);

					Util.setSecondaryTextStyle(NearbyStoriesActivity.this, txtView);
					Util.setSecondaryTextStyle(NearbyStoriesActivity.this, txtStoryName);
					Util.setSecondaryTextStyle(NearbyStoriesActivity.this, txtStoryDistance);

					layoutBlackCircle.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent storyIntent = new Intent(NearbyStoriesActivity.this, StoryActivity.class);
							storyIntent.putExtra("STORY_HEADER", "News Feed");
							storyIntent.putExtra("storyId", clickedStory.getStoryID());
							startActivity(storyIntent);
						}
					});
				}
				else {
					// A marker without a snippet, such as a cluster marker, gets no custom view.
					// The camera zooms two levels closer (for example from 11 to 13), where the
					// smaller cluster span can split it.
					googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
							marker.getPosition(), googleMap.getCameraPosition().zoom + 2));
				}
				return mapView;
			}
		});

		// Tapping a shown info window opens the story last matched in getInfoWindow, with the same
		// extras as a grid tap.
		googleMap.setOnInfoWindowClickListener(new OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				Intent storyIntent = new Intent(NearbyStoriesActivity.this, StoryActivity.class);
				storyIntent.putExtra("STORY_HEADER", "News Feed");
				storyIntent.putExtra("storyId", clickedStory.getStoryID());
				startActivity(storyIntent);
			}
		});
	}

	private void showLocationProgressDialog() {
		try {
			progressDialog = ProgressDialog.show(this, "", "Fetching your current location");
		} catch (Exception e) {
		}
	}

	private void showProgressDialog() {
		try {
			progressDialog = ProgressDialog.show(this, "", "Please wait...");
		} catch (Exception e) {
		}
	}

	private void dismissProgressDialog() {
		try {
			// Dismisses only a dialog that is showing, so a callback that arrives with no dialog
			// open does nothing.
			if ((progressDialog != null) && progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (Exception e) {
		}
	}

	/**
	 * Treats the story distance as kilometres. Below 1 it is shown in whole metres, so 0.347
	 * becomes "347m"; otherwise it is shown with two decimals, so 2.5 becomes "2.50km".
	 */
	private String getDistance() {
		String distanceToReturn;
		Double d = clickedStory.getDistance();
		if (d < 1) {
			d = d * 1000;
			distanceToReturn = String.format("%.0f", d) + "m";
		} else {
			distanceToReturn = String.format("%.2f", d) + "km";
		}
		return distanceToReturn;
	}

	/**
	 * Requires both the GPS and network providers to be on; only then is a location request
	 * started, and its result arrives through locationListener. Otherwise the wait dialog is
	 * closed and the user is offered the location settings.
	 */
	private void initiateGps() {
		showLocationProgressDialog();
		isGpsEnabled = Util.isGpsEnabled(this);
		isNetworkEnabled = Util.isNetworkEnabled(this);
		if (isNetworkEnabled && isGpsEnabled) {
			GetCurrentLocation getCurrentLocation = new GetCurrentLocation();
			getCurrentLocation.setLocationListener(locationListener);
			getCurrentLocation.getLocation(this, isGpsEnabled, isNetworkEnabled);
		} else {
			dismissProgressDialog();
			showNetworkAlertDialog();
		}
	}

	private void showNetworkAlertDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Enable GPS services");
		dialog.setMessage("All your location services are either disabled"
				+ "or unavailable, Do you want to enable them from settings");
		dialog.setCancelable(true);
		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The settings screen is opened for a result so that onActivityResult can check
				// the providers again on return.
				startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), Constant.CALL_LOCATION_SETTINGS);
				dialog.dismiss();
			}
		});

		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Declining closes the activity rather than leaving it without a location.
				finish();
			}
		});
		dialog.create();
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case Constant.CALL_LOCATION_SETTINGS:
			// On return from settings, the whole location step is retried if both providers are
			// now on; otherwise the activity closes.
			if (Util.isGpsEnabled(NearbyStoriesActivity.this) && Util.isNetworkEnabled(this)) {
				initiateGps();
			} else
				finish();
			break;
		default:
			break;
		}
	}

	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationUpdate() {
			// runOnUiThread puts the camera move, the dialog and the search request on the main
			// thread, whichever thread delivers the update.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					processAfterLocationReceived();
				}
			});
		}
	};

	/**
	 * Reads the position stored statically by GetCurrentLocation, centres the camera on it at zoom
	 * 13 and records that centre before searching around it.
	 */
	private void processAfterLocationReceived() {
		dismissProgressDialog();
		mUserLatitude = GetCurrentLocation.latitude;
		mUserLongitude = GetCurrentLocation.longitude;
		LatLng currentLatLng = new LatLng(mUserLatitude, mUserLongitude);
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 13.0F));
		centerLat = googleMap.getCameraPosition().target;
		getAllStories(mUserLatitude, mUserLongitude);
	}

	@Override
	public void onClick(View v) {
		// Redo search queries around the current camera centre, so the user can pan the map and
		// search there.
		googleMap.clear();
		centerLat = googleMap.getCameraPosition().target;
		getAllStories(centerLat.latitude, centerLat.longitude);
	}

	@Override
	public void onMapClick(LatLng arg0) {
		// A tap that follows a built info window only resets the flag, so dismissing a window does
		// not also resize the map.
		if (isMarkerClicked) {
			isMarkerClicked = false;
		} else {
			if (isMapLarger)
				makeMapSmaller();
			else
				makeMapLarger();
		}
	}

	private void makeMapLarger() {
		isMapLarger = true;
		android.view.ViewGroup.LayoutParams params = mapFragment.getView().getLayoutParams();
		// The large map takes two thirds of the device height; a height of 1800 gives 1800 - 600 =
		// 1200.
		params.height = Util.getDeviceHeight(this) - (Util.getDeviceHeight(this) / 3);
		mapFragment.getView().setLayoutParams(params);
	}

	private void makeMapSmaller() {
		isMapLarger = false;
		android.view.ViewGroup.LayoutParams params = mapFragment.getView().getLayoutParams();
		// The small map is half the device height minus 100; a height of 1800 gives 800.
		params.height = Util.getDeviceHeight(NearbyStoriesActivity.this) / 2  - 100;
		mapFragment.getView().setLayoutParams(params);
	}

	/**
	 * Cluster item for one story. Its code holds the story's index in storiesList and is set in
	 * addItems.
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

	/*
	 * Centre-based clustering: each item not yet visited gathers every item
	 * within a zoom-dependent span around it into one cluster.
	 */
	public class CustomNonHierarchicalDistanceBasedAlgorithm<MarkerItem extends ClusterItem> implements Algorithm<MarkerItem> {

		/**
		 * Width in pixels of the search square at the current whole zoom level; getClusters
		 * converts it into world units.
		 */
		public static final int MAX_DISTANCE_AT_ZOOM = 100;

		/**
		 * A projection with world width 1 maps every position into the unit square that the
		 * quadtree below covers.
		 */
		private final SphericalMercatorProjection PROJECTION = new SphericalMercatorProjection(1);

		/**
		 * mItems keeps insertion order for getClusters, while the quadtree answers range searches.
		 * Both are updated together while holding the lock on mQuadTree.
		 */
		private final Collection<QuadItem<MarkerItem>> mItems = new ArrayList<QuadItem<MarkerItem>>();

		private final PointQuadTree<QuadItem<MarkerItem>> mQuadTree = new PointQuadTree<QuadItem<MarkerItem>>(0, 1, 0, 1);

		@Override
		public void addItem(MarkerItem item) {
			final QuadItem<MarkerItem> quadItem = new QuadItem<MarkerItem>(item);
			synchronized (mQuadTree) {
				mItems.add(quadItem);
				mQuadTree.add(quadItem);
			}
		}

		@Override
		public void addItems(Collection<MarkerItem> items) {
			for (MarkerItem item: items) {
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
			// Rebuilds the contents without the given item. Every entry whose LatLng is not the
			// same object as the item's is kept; then everything is cleared and the kept entries
			// are re-added, so each removal walks all items.
			Collection<QuadItem<MarkerItem>> items = new ArrayList<QuadItem<MarkerItem>>();
			PointQuadTree<QuadItem<MarkerItem>> quadTree = new PointQuadTree<QuadItem<MarkerItem>>(
					0, 1, 0, 1);
			for (Iterator<QuadItem<MarkerItem>> itr = mItems.iterator(); itr
					.hasNext();) {
				QuadItem<MarkerItem> temp = itr.next();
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

		@Override
		public Set<? extends Cluster<MarkerItem>> getClusters(double zoom) {
			// Zoom is cut to a whole level, so 12.7 and 12.0 give the same span: 100 / 2^12 / 256
			// = 100 / 1,048,576, about 0.0000954 of the world width, which is 100 pixels at that
			// zoom.
			final double discreteZoom = (int) zoom;
			final double zoomSpecificSpan = MAX_DISTANCE_AT_ZOOM / Math.pow(2, discreteZoom) / 256;

			final Set<QuadItem<MarkerItem>> visitedCandidates = new HashSet<QuadItem<MarkerItem>>();
			final Set<Cluster<MarkerItem>> results = new HashSet<Cluster<MarkerItem>>();
			final Map<QuadItem<MarkerItem>, Double> distanceToCluster = new HashMap<QuadItem<MarkerItem>, Double>();
			final Map<QuadItem<MarkerItem>, StaticCluster<MarkerItem>> itemToCluster = new HashMap<QuadItem<MarkerItem>, StaticCluster<MarkerItem>>();

			synchronized (mQuadTree) {
				for (QuadItem<MarkerItem> candidate : mItems) {
					if (visitedCandidates.contains(candidate)) {
						// Candidate is already part of another cluster.
						continue;
					}

					// The search square is centred on the candidate, so the results include the
					// candidate itself; a size of 1 means no neighbour is in range.
					Bounds searchBounds = createBoundsFromSpan(candidate.getPoint(), zoomSpecificSpan);
					Collection<QuadItem<MarkerItem>> clusterItems = mQuadTree.search(searchBounds);
					if (clusterItems.size() == 1) {
						// Only the current marker is in range. Just add the single item to the results.
						results.add(candidate);
						visitedCandidates.add(candidate);
						distanceToCluster.put(candidate, 0d);
						continue;
					}
					// The cluster is centred on the candidate's own position, not on the mean of
					// its members.
					StaticCluster<MarkerItem> cluster = new StaticCluster<MarkerItem>(candidate.mClusterItem.getPosition());
					results.add(cluster);

					for (QuadItem<MarkerItem> clusterItem : clusterItems) {
						Double existingDistance = distanceToCluster.get(clusterItem);
						// Squared distances are enough because they are only compared with each
						// other.
						double distance = distanceSquared(clusterItem.getPoint(), candidate.getPoint());
						if (existingDistance != null) {
							// Item already belongs to another cluster. Check if it's closer to this cluster.
							if (existingDistance < distance) {
								continue;
							}
							// Move item to the closer cluster.
							itemToCluster.get(clusterItem).remove(clusterItem.mClusterItem);
						}
						distanceToCluster.put(clusterItem, distance);
						cluster.add(clusterItem.mClusterItem);
						itemToCluster.put(clusterItem, cluster);
					}
					// Every item in range is marked visited, even one that stayed in a closer
					// earlier cluster, so it never starts a cluster of its own.
					visitedCandidates.addAll(clusterItems);
				}
			}
			return results;
		}

		@Override
		public Collection<MarkerItem> getItems() {
			// Returns a new list of the wrapped items, so changes to it do not touch mItems.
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

		/**
		 * Builds a square of side span centred on p; a span of 0.0001 around (0.5, 0.5) covers
		 * 0.49995 to 0.50005 on both axes.
		 */
		private Bounds createBoundsFromSpan(Point p, double span) {
			// TODO: Use a span that takes into account the visual size of the marker, not just its
			// LatLng.
			double halfSpan = span / 2;
			return new Bounds(
					p.x - halfSpan, p.x + halfSpan,
					p.y - halfSpan, p.y + halfSpan);
		}

		/**
		 * Wraps one item with its projected point, computed once here, so it can sit in the
		 * quadtree and also be returned by getClusters as a cluster of size 1.
		 */
		private class QuadItem<T extends ClusterItem> implements PointQuadTree.Item, Cluster<T> {
			private final T mClusterItem;
			private final LatLng mPosition;
			private final Point mPoint;

			private Set<T> singletonSet;

			private QuadItem(T item) {
				mClusterItem = item;
				mPosition = item.getPosition();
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

	public class MyClusterRenderer extends DefaultClusterRenderer<MyItem> {
		private final IconGenerator mClusterIconGenerator = new IconGenerator(getApplicationContext());

		public MyClusterRenderer(Context context, GoogleMap map, ClusterManager<MyItem> clusterManager) {
			super(context, map, clusterManager);
		}

		@Override
		protected boolean shouldRenderAsCluster(Cluster<MyItem> cluster) {
			// Any group of two or more items is drawn as a cluster icon; a single item is drawn as
			// its own marker.
			return (cluster.getSize() > 1);
		}

		@Override
		protected void onBeforeClusterItemRendered(MyItem item, MarkerOptions markerOptions) {
			// The story ID goes into the marker snippet, which getInfoWindow later matches; the
			// lookup relies on the item's code indexing the current storiesList.
			markerOptions.snippet(storiesList.get(item.getCode()).getStoryID());
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.oval_marker));
		}

		@Override
		protected void onClusterItemRendered(MyItem clusterItem, Marker marker) {
			super.onClusterItemRendered(clusterItem, marker);
		}

		@Override
		protected void onBeforeClusterRendered(Cluster<MyItem> cluster, MarkerOptions markerOptions) {
			// Cluster markers get the larger icon and no snippet, which makes getInfoWindow zoom
			// in on them instead of showing a story.
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.oval_marker_large));
		}
	}
}
