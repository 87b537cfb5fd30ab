/*
 * Shows the current temperature and the first day's precipitation as two bars that grow by
 * animation, together with today's parades and a banner ad. onCreateView inflates the layout once
 * and reads the "network_error_type" argument. "apifailure" shows a no-parades message with a
 * refresh icon, and "nointernet" opens a retry dialog; after that, initUI fills in the ad, the
 * list and the weather bars. A retry asks Network for the app data with this fragment as listener.
 * onDataRecievedCompete then rewrites the argument and runs initUI again, while onAPIFailure
 * repeats the error display. Weather comes from the shared Weather instance and parades from
 * HomeScreenActivity.parades.
 */
package com.evlemex.parades.Fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.evlemex.parades.HomeScreenActivity;
import com.evlemex.parades.Interfaces.OnNetworkFailure;
import com.evlemex.parades.Interfaces.OnParadeListItemClicked;
import com.evlemex.parades.Interfaces.OnWeatherDataReceived;
import com.evlemex.parades.ParsedData.Parades;
import com.evlemex.parades.ParsedData.Weather;
import com.evlemex.parades.R;
import com.evlemex.parades.utils.GAnalytics;
import com.evlemex.parades.utils.Network;
import com.evlemex.parades.utils.ParadeHomeListLayout;
import com.evlemex.parades.utils.SharedPrefs;
import com.evlemex.parades.utils.UIUtils;
import com.evlemex.parades.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/*
 * This fragment shows the current weather and today's parades
 * */
public class HomeFragment extends Fragment implements AdapterView.OnItemClickListener,OnNetworkFailure,OnWeatherDataReceived{

	/**
	 * Last values passed to setThreat. Both start at 0, and the animations read them while they
	 * run.
	 */
	private int temp;
	private int precip;
	private View tempBar;
	private View tempThreat;
	private View precipBar;
	private TextView precipNumber;
	private View precipThreat;
	/**
	 * Screen density, used to turn dp into pixels for the bar widths. It is set in onCreateView
	 * before any animation can start.
	 */
	private float scale;
	/**
	 * Static, so it is shared by every HomeFragment. The first click sets it, and later clicks are
	 * ignored while it stays true; this class only ever sets it to true.
	 */
	public static boolean isListItemClicked = false;
	private View root_view = null;
	ListView paradeList = null;
	PublisherAdView adView;
	public static String TAG = "HomeFragment";
	
    private OnFragmentInteractionListener mListener;

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressWarnings("deprecation")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			if (root_view != null)
				return root_view;
			root_view = inflater.inflate(R.layout.fragment_home, container, false);
			scale = this.getResources().getDisplayMetrics().density;

			tempBar = root_view.findViewById(R.id.temp_bar);
			tempThreat = root_view.findViewById(R.id.temp_threat);
			precipBar = root_view.findViewById(R.id.precip_bar);
			precipNumber = (TextView) root_view.findViewById(R.id.precip_number);
			precipThreat = root_view.findViewById(R.id.precip_threat);

			paradeList = (ListView) root_view.findViewById(R.id.parade_list);
			// Handle a network error passed in the arguments
			Bundle extras = getArguments();
			// If the arguments lack "network_error_type", the comparison below throws. The catch
			// prints the exception, and the inflated view is returned without initUI having run.
			String networkerror = extras.getString("network_error_type");
			// Any other value falls through to initUI with no error shown, as with "interneton"
			// after a successful retry.
			if(networkerror.equalsIgnoreCase("apifailure"))
			{
				TextView paradeText = (TextView) root_view.findViewById(R.id.no_parade_txt);
				root_view.findViewById(R.id.parade_list).setVisibility(View.GONE);
				paradeText.setText(getActivity().getResources().getString(R.string.no_parade_downloaded));
				paradeText.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams params = paradeText.getLayoutParams();
				params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				paradeText.setLayoutParams(params);
				root_view.findViewById(R.id.refreshicon).setVisibility(View.VISIBLE);
			}
			else if(networkerror.equalsIgnoreCase("nointernet"))
			{
				showConfirmDialog();
			}
			initUI();
			return root_view;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return root_view;
    }
	/**
	 * Builds the ad, today's list and the weather bars from current data. It runs from
	 * onCreateView and again after a retry succeeds. When the argument is "apifailure", the list
	 * is left as the error display set it.
	 */
	public void initUI() 
	{
		try {
			SharedPrefs.AppPrefs appPrefs = new SharedPrefs.AppPrefs(getActivity());
			// A second call, after a retry, replaces the banner of the first.
			if(adView!=null)
				adView.destroy();
			adView = Utils.getDFPBannerAd(getActivity(),appPrefs.getBannerAd(),AdSize.BANNER);
			FrameLayout adContainer = (FrameLayout) root_view.findViewById(R.id.ad_container);
			adContainer.removeAllViews();
			adContainer.addView(adView);
			Bundle extras = getArguments();
			if(!extras.getString("network_error_type").equalsIgnoreCase("apifailure"))
           	    setTodaysParade();

			int rgb1 = Color.rgb(233, 186, 0);
			int rgb2 = Color.rgb(233, 186, 0);
			LinearGradient gradient = new LinearGradient(0, 0, 0, 24, rgb1, rgb2,
					Shader.TileMode.CLAMP);
			precipNumber.getPaint().setShader(gradient);
			// If the daily forecast list is missing or empty, get(0) throws. The exception is
			// caught here, so the precipitation bar falls back to 0 percent while the temperature
			// still updates.
			int firstDayPrecip = 0;
			try {
				firstDayPrecip = Weather.getInstance(getActivity()).getDailyForecasts().get(0).getPrecipitation();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// withAnimation is true, so both bars grow over 1500 ms.
			setThreat(Weather.getInstance(getActivity()).getCurrentTemp(), firstDayPrecip, true);
			
			paradeList.setOnItemClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onResume() {
		try {
			super.onResume();
			GAnalytics.getInstance(getActivity()).sendScreenLog(getActivity(), "Home");
			if(adView!=null)
				adView.resume();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clearing the animations on stop keeps them from resizing the bars while the fragment is not
	 * visible.
	 */
	public void onStop() {
		try {
			super.onStop();
			tempThreat.clearAnimation();
			precipThreat.clearAnimation();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns at once when both values match the last call, so repeated calls with unchanged
	 * weather don't restart the animations. Because the fields start at 0, a first call with 0
	 * degrees and 0 percent draws nothing. Otherwise both bars restart from zero width, even if
	 * only one value changed.
	 */
	public void setThreat(int temp, int precip, boolean withAnimation) {
		try {
			if(temp == this.temp && precip == this.precip)
				return;
			this.temp = temp;
			Animation tempAnim = new TempAnimation();
			// A duration of 0 sets the final width in one step. In that case the precipitation
			// listener also keeps the number text instead of blanking it.
			tempAnim.setDuration(withAnimation ? 1500 : 0);
			tempThreat.startAnimation(tempAnim);
			this.precip = precip;
			Animation precipAnim = new PrecipAnimation();
			precipAnim.setDuration(withAnimation ? 1500 : 0);
			precipThreat.startAnimation(precipAnim);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	{
		try {
			// The host activity must implement OnParadeListItemClicked. If it doesn't, the cast
			// throws after the flag is already set, and the catch prints the exception.
			if (!isListItemClicked)
			{
				isListItemClicked = true;
				OnParadeListItemClicked fragmentCommunicationListener = (OnParadeListItemClicked) getActivity();
				Parades parade = (Parades)parent.getItemAtPosition(position);
			   	fragmentCommunicationListener.onParadeListItemClicked(parade);
		   	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	  @Override
	    public void onAttach(Context activity) {
		  try {
			  super.onAttach(activity);
			  // The RuntimeException is thrown inside the try, so the catch below prints it and
			  // attach goes on with mListener left null.
			  if (activity instanceof OnFragmentInteractionListener) {
				  mListener = (OnFragmentInteractionListener) activity;
			  } else {
				  throw new RuntimeException(activity.toString()
						  + " must implement OnFragmentInteractionListener");
			  }
		  } catch (Exception e) {
			  e.printStackTrace();
		  }
	    }

	    @Override
	    public void onDetach() {
	    	try {
				super.onDetach();
			mListener = null;
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
	    }
	    /**
	     * This interface must be implemented by activities that contain this
	     * fragment to allow an interaction in this fragment to be communicated
	     * to the activity and potentially other fragments contained in that
	     * activity.
	     */
	    public interface OnFragmentInteractionListener {
	        public void onFragmentInteraction();
	    }
	    /**
	     * getView is overridden and builds ParadeHomeListLayout rows itself, so it does not use
	     * the layout id passed to super.
	     */
	    class ParadeListAdapter extends ArrayAdapter<Parades> {
			private final Context context;

			public ParadeListAdapter(Context context,Vector<Parades> values) {
				super(context, R.layout.daily_forecast, values);
				this.context = context;
			}

			@SuppressLint("SimpleDateFormat")
			public View getView(int position, View convertView,ViewGroup parent) 
			{
				
				Parades parade = getItem(position);
			    // For a null item, the recycled view is returned unchanged, and it may be null.
			    if (parade != null) 
			    {
			      if (convertView == null) 
			      {
			    	  convertView = new ParadeHomeListLayout(context);
			      }
			      Date date = parade.getStartTime();
			      // "h:mm a" gives, for example, "2:05 PM", which the replacements below turn into
			      // "2:05 pm". The row's second text is the area, a space, then that time.
			      SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
			      String dateString = sdf.format(date.getTime());
			      dateString = dateString.replace("AM", "am");
			      dateString = dateString.replace("PM", "pm");
			      ((ParadeHomeListLayout) convertView).setParameters(parade.getName(),parade.getArea() + " " + dateString);
			      
			    }
			    return convertView;
			}
		}
	    
	    private class TempAnimation extends Animation {
	    	
	    	/**
	    	 * dp of bar width for each degree above 20; applyTransformation shows a traced
	    	 * example.
	    	 */
	    	int PIXELS_PER_DEGREE = 4;

	        TempAnimation() {
	            setInterpolator(new LinearInterpolator());
	        }
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	        	// The width grows linearly from 0 to (temp - 20) degrees. For 70 degrees that is
	        	// 50 × 4 = 200 dp, or 400 px at density 2, and 20 degrees or below gives zero width.
	        	float degrees = Math.max(0, temp - 20) * interpolatedTime;
	        	ViewGroup.LayoutParams params = tempBar.getLayoutParams();
	        	params.width = (int) (degrees * scale * PIXELS_PER_DEGREE);
	            tempBar.requestLayout();
	        }
	        /**
	         * false reports that the transformation itself does not move or resize the view. The
	         * width changes through layout params and requestLayout instead.
	         */
	        public boolean willChangeBounds() {
	            return false;
	        }
	    }
	    
	    private class PrecipAnimation extends Animation {
	    	
	    	/**
	    	 * dp of bar width for each percent: 100 percent gives 245 dp, which is 490 px at
	    	 * density 2.
	    	 */
	    	float PIXELS_PER_PERCENT = 2.45f;

	        PrecipAnimation() {
	            setInterpolator(new LinearInterpolator());
	            setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationStart(Animation animation) {
						// A zero-duration run keeps the old number on screen until onAnimationEnd
						// sets the new one, instead of blanking it.
						if(animation.getDuration() != 0)
							precipNumber.setText("");
					}
					public void onAnimationRepeat(Animation animation) {}
					public void onAnimationEnd(Animation animation) {
						// The number appears only once the bar reaches full width, for example
						// "40" for 40 percent.
						precipNumber.setText(Integer.toString(precip));
					}
				});
	        }
	        protected void applyTransformation(float interpolatedTime, Transformation t) {
	        	// The width grows linearly with time. At 40 percent and density 2 it ends at 40 ×
	        	// 2.45 × 2 = 196 px, and halfway through it is 98 px.
	        	int width = (int) (precip * interpolatedTime * scale * PIXELS_PER_PERCENT);
	        	ViewGroup.LayoutParams params = precipBar.getLayoutParams();
	        	params.width = width;
	        	precipBar.requestLayout();
	        }
	        public boolean willChangeBounds() {
	            return false;
	        }
	    }
	    /**
	     * Filters the parades shared by HomeScreenActivity down to those whose start time falls on
	     * today's date in the device's time zone. It then shows them, or shows the no-parade
	     * message; a null or empty shared list also gets the message.
	     */
	    private void setTodaysParade()
	    {
	    	try {
		    	 if(HomeScreenActivity.parades != null && HomeScreenActivity.parades.size() > 0)
		    	 {
		    		 Vector<Parades> paradesToday = new Vector<Parades>();
		    	     for(int i=0;i<HomeScreenActivity.parades.size();i++)
		    		 {
		    		    if (DateUtils.isToday(HomeScreenActivity.parades.get(i).getStartTime().getTime()))
		    		    {
		    		    	paradesToday.add(HomeScreenActivity.parades.get(i));
		    		    }
		    		 }
		    		 if(paradesToday.size()>0)
		    		 {
		    			 paradeList.setAdapter(new ParadeListAdapter(getActivity(), paradesToday));
		    			 UIUtils.adjustListViewHeight(getActivity(), paradeList, 3, true);
		    			 setListVisibility(View.VISIBLE);
		    		 }
		    		 else
		    		 {
		    			 setListVisibility(View.GONE);
		    		 }
		    	 }
		    	 else
		    	 {
		    		 setListVisibility(View.GONE);
		    	 }
	    	}
	    	catch (Exception e) {
				e.printStackTrace();
			}
	    }
	    /**
	     * VISIBLE shows the list and hides the message. Any other value hides the list with that
	     * value and shows the message at the fixed text_view_width, whereas the error display uses
	     * WRAP_CONTENT.
	     */
	    private void setListVisibility(int visibilityOn)
	    {
	    	try {
	    		paradeList.setVisibility(visibilityOn);
	    		TextView paradeText = (TextView) root_view.findViewById(R.id.no_parade_txt);
	    		if(visibilityOn == View.VISIBLE)
	    			paradeText.setVisibility(View.GONE);
	    		else
	    		{
	    			paradeText.setVisibility(View.VISIBLE);
	    			ViewGroup.LayoutParams params = paradeText.getLayoutParams();
	    			params.width = getResources().getDimensionPixelSize(R.dimen.text_view_width);
					paradeText.setLayoutParams(params);
	    		}
	    	} catch (Exception e) {
				e.printStackTrace();
			}
	    }
		/**
		 * Retry asks Network for the app data with this fragment as listener, so the outcome comes
		 * back through onDataRecievedCompete or onAPIFailure. Cancel only closes the dialog.
		 */
		public void showConfirmDialog()
		{
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(getActivity().getResources().getString(R.string.network_error_message));
				builder.setPositiveButton("Retry",new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) 
	        	{
					Network.getInstance(getActivity()).getAppData(HomeFragment.this);
					dialog.dismiss();
				}});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog,int which) {dialog.dismiss();}});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onAPIFailure(final Network.NetworkResponseType responseType) 
		{
			try {
				// Posting to the UI thread keeps all view changes on the main thread, whichever
				// thread calls this. If the fragment is detached, getActivity returns null and the
				// call throws; the exception is caught and printed.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() 
					{
						// APIFAILURE shows the same no-parades message and refresh icon as the
						// "apifailure" argument. Any other response type opens the retry dialog
						// again.
						if(responseType == Network.NetworkResponseType.APIFAILURE)
						{
							TextView paradeText = (TextView) root_view.findViewById(R.id.no_parade_txt);
							root_view.findViewById(R.id.parade_list).setVisibility(View.GONE);
							paradeText.setText(getActivity().getResources().getString(R.string.no_parade_downloaded));
							paradeText.setVisibility(View.VISIBLE);
							ViewGroup.LayoutParams params = paradeText.getLayoutParams();
							params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
							paradeText.setLayoutParams(params);
							root_view.findViewById(R.id.refreshicon).setVisibility(View.VISIBLE);
						}
						else
						{
							showConfirmDialog();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onDataRecievedCompete() 
		{
			try {
				getActivity().runOnUiThread(new Runnable() {@Override
				public void run() 
				{
					// Changing the argument to "interneton" makes the initUI call below run
					// setTodaysParade instead of leaving the error display in place.
					Bundle args = getArguments();
					args.putString("network_error_type", "interneton");
					setArguments(args);
					initUI();
				}});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	      /**
	       * Pauses the banner while the fragment is not in the foreground; onResume resumes it.
	       */
	      @Override
	      public void onPause() {
			  try {
				  super.onPause();
				  if(adView!=null)
					  adView.pause();
			  } catch (Exception e) {
				  e.printStackTrace();
			  }
	      }

	      /** Called before the fragment is destroyed */
	      @Override
	      public void onDestroy() {
	    	  try {
	    		  super.onDestroy();
	    		  // The banner is destroyed along with the fragment, just as initUI destroys an
	    		  // older banner before creating a new one.
	    		  if(adView!=null)
	    			  adView.destroy();
	    	  } catch (Exception e) {
	    		  e.printStackTrace();
	    	  }
	      }
}
