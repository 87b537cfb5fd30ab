/*
 * Shows the parade schedule from the activity's shared parade list in a RecyclerView inside a
 * pull-to-refresh layout, with a banner ad underneath. onCreateView wires up the views and the ad
 * and warns when the device is offline. onResume builds a new layout manager and adapter each
 * time, so the list reflects the current data. A pull to refresh asks Network for app data with
 * this fragment as the callback, and onAPIFailure handles the outcome. The outcome is either a
 * toast or a rebuilt list, and in every case the spinner is stopped. The ad view is paused,
 * resumed and destroyed along with the fragment.
 */
package com.evlemex.parades.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.evlemex.parades.HomeScreenActivity;
import com.evlemex.parades.Interfaces.OnNetworkFailure;
import com.evlemex.parades.R;
import com.evlemex.parades.utils.GAnalytics;
import com.evlemex.parades.utils.Network;
import com.evlemex.parades.utils.SharedPrefs;
import com.evlemex.parades.utils.UIUtils;
import com.evlemex.parades.utils.Utils;

/**
 * A fragment representing a list of Items.
 */
public class ParadeListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, OnNetworkFailure {


    public static String TAG = ParadeListFragment.class.getSimpleName();
    RecyclerView paradeView = null;
    SwipeRefreshLayout mSwipeRefreshLayout = null;
    MyParadeListRecyclerViewAdapter myParadeListRecyclerViewAdapter = null;
    LinearLayoutManager mLayoutManager;
    /**
     * Kept in a field so the pause, resume and destroy callbacks can reach the same ad view.
     */
    PublisherAdView adView = null;
    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ParadeListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paradelist_list, container, false);
        try {
            paradeView = (RecyclerView) view.findViewById(R.id.paradeView);
            mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
            mSwipeRefreshLayout.setOnRefreshListener(this);

            SharedPrefs.AppPrefs appPrefs = new SharedPrefs.AppPrefs(getActivity());
            // The banner ad unit comes from stored preferences. The ad view is paused, resumed and
            // destroyed with this fragment below; a view built again replaces and destroys it.
            if (adView != null) {
                adView.destroy();
            }
            adView = Utils.getDFPBannerAd(getActivity(), appPrefs.getBannerAd(), AdSize.BANNER);
            FrameLayout adcontainer = (FrameLayout) view.findViewById(R.id.ad_container);
            adcontainer.addView(adView);

            // Going offline only produces a warning; the view is still returned and the list is
            // still filled in onResume from data already held.
            if (!Network.getInstance(getActivity()).isNetworkConnected(getActivity())) {
                UIUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.network_error_message));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


    @Override
    public void onResume() {
        try {
            super.onResume();
            // Logs the "schedule" screen every time the fragment becomes visible.
            GAnalytics.getInstance(getActivity()).sendScreenLog(getActivity(), "schedule");
            if (adView != null) {
                adView.resume();
            }
            if (paradeView != null) {
                paradeView.setHasFixedSize(true);
                mLayoutManager = new LinearLayoutManager(getActivity());
                paradeView.setLayoutManager(mLayoutManager);
                // A new adapter on each resume reads the current contents of the shared parade
                // list. It gets the activity as context, so taps reach the activity's
                // OnParadeListItemClicked.
                myParadeListRecyclerViewAdapter = new MyParadeListRecyclerViewAdapter(getActivity(), HomeScreenActivity.parades);
                paradeView.setAdapter(myParadeListRecyclerViewAdapter);
                // The view cache holds as many views as there are parades, so rows scrolled off
                // screen are kept rather than rebound.
                paradeView.setItemViewCacheSize(HomeScreenActivity.parades.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }


    @Override
    public void onRefresh() {
        try {
            // The result of this request arrives through onAPIFailure below.
            Network.getInstance(getActivity()).getAppData(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAPIFailure(Network.NetworkResponseType responseType) {
        try {
            if (responseType == Network.NetworkResponseType.APIFAILURE) {
                UIUtils.showToast(getActivity(), "Something went wrong please try again!");
            } else if (responseType == Network.NetworkResponseType.NOINTERNET) {
                UIUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.network_error_message));
            } else if (responseType == Network.NetworkResponseType.INTERNETON) {
                // View changes are posted with runOnUiThread so they run on the main thread
                // whichever thread delivers the callback.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If onResume has not yet set up the list, nothing is rebuilt. Otherwise a
                        // new adapter is built so it reads whatever list
                        // HomeScreenActivity.parades now refers to.
                        if (paradeView != null && myParadeListRecyclerViewAdapter != null) {
                            myParadeListRecyclerViewAdapter = new MyParadeListRecyclerViewAdapter(getActivity(),
                                    HomeScreenActivity.parades);
                            paradeView.setAdapter(myParadeListRecyclerViewAdapter);
                            paradeView.setItemViewCacheSize(HomeScreenActivity.parades.size());
                            myParadeListRecyclerViewAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            // The refresh spinner is stopped for every response type, including ones not matched
            // above.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
        } catch (Exception e) {
            // A missing activity after detach throws here and is only logged.
            e.printStackTrace();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner ad along with the fragment.
        if (adView != null) {
            adView.destroy();
        }
    }
}
