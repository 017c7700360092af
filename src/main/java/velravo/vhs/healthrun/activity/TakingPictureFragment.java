/*
 * Shows the photos taken during the latest workout in a grid, or an empty-state text when there
 * are none. onCreate reads member_id from the "user_info" preferences and onCreateView inflates
 * rootView. onActivityCreated, which runs after both, takes the action id from the first record of
 * App's location or heart-rate list. It then lists the image files under external storage at
 * HealthRun/<member id>/<action id>. App's sportTypeCode decides which list is read: "1" uses
 * location records, "3" and "4" try heart-rate records first and fall back to location records,
 * and any other code leaves the views unchanged.
 */
package velravo.vhs.healthrun.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.adapter.PictureGridAdapter;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.entity.MixedCounter;
import velravo.vhs.healthrun.entity.MixedRecord;
import velravo.vhs.healthrun.util.ImageFileFinder;
import velravo.vhs.healthrun.util.LoggerProvider;
import velravo.vhs.healthrun.util.TagLogger;

public class TakingPictureFragment extends Fragment {
	private static final TagLogger logger = LoggerProvider.getLogger();
	
	private View rootView;
	private GridView pictureGrid;
	private PictureGridAdapter pictureAdapter;
	private SharedPreferences userPrefs;
	private TextView emptyView;
	private String memberId;
	private ArrayList<String> picturePaths;
	private String actionId;
	private String picturePath;
	private ArrayList<MixedRecord> locationRecords;
	private ArrayList<MixedCounter> heartRateRecords;	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		locationRecords = new ArrayList<MixedRecord>();
		locationRecords.addAll(App.getInstance().getSportInfos());
		heartRateRecords = new ArrayList<MixedCounter>();
		heartRateRecords.addAll(App.getInstance().getActionInfos());
		// rootView must already exist here; onCreateView sets it earlier in the lifecycle.
		pictureGrid = (GridView) rootView.findViewById(R.id.gv_picture_list);
		emptyView = (TextView) rootView.findViewById(R.id.tv_no_picture_taking_picture);
		logger.errorIfEnabled("App.getIns().test_method = " + App.getInstance().sportTypeCode);
		logger.errorIfEnabled("equals 4 = " + App.getInstance().sportTypeCode.equals("4"));
		
		if(App.getInstance().sportTypeCode.equals("1")){
			if (locationRecords.size() > 0) {
				// Only the first record's action id is read, and it names the picture folder.
				actionId = locationRecords.get(0).getActionId();
				logger.infoIfEnabled("action_id为" + actionId);
				// memberId was set in onCreate, which the lifecycle runs before this method.
				picturePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator 
						+ "HealthRun/" + memberId + "/" + actionId;
				logger.infoIfEnabled("path为" + picturePath);
				// The adapter is attached before the file list is read, so the grid has an adapter
				// even when the empty view is shown.
				pictureAdapter = new PictureGridAdapter(getActivity(), pictureGrid,
						picturePath,actionId);
				pictureGrid.setAdapter(pictureAdapter);
				
				picturePaths = new ArrayList<String>();
				logger.errorIfEnabled("path = " + picturePath);
				ArrayList<String> images1 = ImageFileFinder.listImageFiles(picturePath);
				// A null result shows the empty text. Any non-null list, even one with no entries,
				// hides the empty text and hands its paths to the adapter.
				if (images1 == null) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					picturePaths.addAll(images1);
					emptyView.setVisibility(View.GONE);
					pictureAdapter.addPictures(picturePaths, true);
				}
				
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
		}else if(App.getInstance().sportTypeCode.equals("4") || App.getInstance().sportTypeCode.equals("3")){
			if (heartRateRecords.size() > 0) {
				actionId = heartRateRecords.get(0).getActionId();
				logger.infoIfEnabled("action_id为" + actionId);
				picturePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator 
						+ "HealthRun/" + memberId + "/" + actionId;
				logger.infoIfEnabled("path为" + picturePath);
				pictureAdapter = new PictureGridAdapter(getActivity(), pictureGrid,
						picturePath,actionId);
				pictureGrid.setAdapter(pictureAdapter);
				
				picturePaths = new ArrayList<String>();
				logger.errorIfEnabled("path = " + picturePath);
				ArrayList<String> images2 = ImageFileFinder.listImageFiles(picturePath);
				if (images2 == null) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					picturePaths.addAll(images2);
					emptyView.setVisibility(View.GONE);
					pictureAdapter.addPictures(picturePaths, true);
				}
				
			} else if(locationRecords.size() > 0){
				actionId = locationRecords.get(0).getActionId();
				logger.infoIfEnabled("action_id为" + actionId);
				picturePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator 
						+ "HealthRun/" + memberId + "/" + actionId;
				logger.infoIfEnabled("path为" + picturePath);
				pictureAdapter = new PictureGridAdapter(getActivity(), pictureGrid,
						picturePath,actionId);
				pictureGrid.setAdapter(pictureAdapter);
				
				picturePaths = new ArrayList<String>();
				ArrayList<String> images2 = ImageFileFinder.listImageFiles(picturePath);
				if (images2 == null) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					picturePaths.addAll(images2);
					emptyView.setVisibility(View.GONE);
					pictureAdapter.addPictures(picturePaths, true);
				}
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onActivityCreated, so memberId is ready when the picture path is built.
		userPrefs = getActivity().getSharedPreferences(
				"user_info", android.content.Context.MODE_PRIVATE);		
		memberId = userPrefs.getString("member_id", "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Stored for the view lookups in onActivityCreated.
		rootView = inflater.inflate(R.layout.fragment_taking_picture, container, false);

		return rootView;
	}
	

	
	
}
