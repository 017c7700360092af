/*
 * Shows the outcome of one sign-in: a result image, the sign-in order and seat, the meeting title
 * and dates, and a seat map. The fields come from the intent bundle. onCreate picks one of three
 * seat-map paths: a remote image when seatImageUrl is a long string, a built-in map with a 320x153
 * reference grid when it is "2", or a 320x195 reference grid otherwise. On the built-in grids the
 * seat is marked by adding a highlight image and a column-number label at computed margins in
 * seatFrame. letterToIndex turns the row letter into the row offset those margins need.
 */
package velravo.vhs.healthrun.meeting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;

public class SignResultActivity extends Activity {
	private ImageView signResultImage, seatImage,seatHighlightImage;
	private TextView orderNumberText, signDateText, meetingTitleText,
			meetingDateText,addressText,seatHighlightText;
	private String orderNumber, seatInfo, seatImageUrl,  meetingTitle, endDate, beginDate,
			meetingId,resultCode,signDate;
	private SharedPreferences scorePrefs;
	private FrameLayout seatFrame;
	/**
	 * For empty URIs and failed loads this shows layout_bg2 instead. Images are cached in memory
	 * and on disk, decoded as RGB_565, and faded in over 300 ms.
	 */
	private DisplayImageOptions seatOptions= new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.layout_bg2)
			.showImageOnFail(R.drawable.layout_bg2).cacheInMemory()
			.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new FadeInBitmapDisplayer(300)).build();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.sign_result);
		signResultImage=(ImageView) findViewById(R.id.signResultInfoIV);
		seatImage=(ImageView) findViewById(R.id.seatImageIV);
		seatHighlightImage=(ImageView) findViewById(R.id.seatHigthLightImageIV);
		orderNumberText=(TextView) findViewById(R.id.orderNumberTV);
		signDateText=(TextView) findViewById(R.id.signDateTV);
		meetingTitleText=(TextView) findViewById(R.id.meetingTitleTV);
		meetingDateText=(TextView) findViewById(R.id.meetingDateTV);
		addressText=(TextView) findViewById(R.id.addressTV);
		seatHighlightText=(TextView) findViewById(R.id.seatHightLightTV);
		seatFrame=(FrameLayout) findViewById(R.id.seatFrameLayout);
		Intent intent=getIntent();
		scorePrefs=getSharedPreferences("userScoreInfo", 0);
		String userAddress=scorePrefs.getString("user_address_info", "");
		// The address is shown only when the stored value is longer than three characters; the
		// empty default hides it.
		if (userAddress.length()>3) {
			addressText.setText(userAddress);
		}else {
			addressText.setVisibility(View.GONE);
		}
		if (intent!=null) {
			Bundle bundle=intent.getExtras();
			orderNumber=bundle.getString("orderNumber");
			seatInfo=bundle.getString("seatInfo");
			seatImageUrl=bundle.getString("seatImageUrl");
			meetingId=bundle.getString("meetingId");
			meetingTitle=bundle.getString("meetingTitle");
			endDate=bundle.getString("endDate");
			beginDate=bundle.getString("beginDate");
			signDate=bundle.getString("signDate");
			resultCode=bundle.getString("code");
		}
		// Only a code of exactly "1" selects the first drawable; any other value, including a
		// missing code, selects the second.
		if (resultCode!=null&&resultCode.equals("1")) {
			signResultImage.setImageDrawable(getResources().getDrawable(R.drawable.sign_agin_succssf));
		}else {
			signResultImage.setImageDrawable(getResources().getDrawable(R.drawable.sign_first_succssf));
		}
		orderNumberText.setText("您是第"+orderNumber+"个签到的");
		String[] seatArray=null;
		// Seat info such as "C_4" splits into row letter "C" and column "4". The seat text is
		// added only when both parts are present, and seatArray stays null otherwise, so no
		// highlight is drawn.
		if (seatInfo!=null&&seatInfo.contains("_")&&seatInfo.length()>2) {
			seatArray=seatInfo.split("_");
			if (seatArray.length>1) {
				orderNumberText.setText("您是第"+orderNumber+"个签到的，座位号为："+seatArray[0]+"排"+seatArray[1]+"列");
			}
		}
		meetingTitleText.setText("主题："+meetingTitle);
		meetingDateText.setText("时间："+beginDate+"-"+endDate);
		signDateText.setText("签到时间为："+signDate);
		// A URL longer than five characters is loaded remotely and no highlight is drawn over it.
		if (seatImageUrl!=null&&seatImageUrl.length()>5) {
			App.getInstance().displayImage(seatImageUrl, seatImage, seatOptions);
		}else if (seatImageUrl!=null&&seatImageUrl.equals("2")) {
			seatImage.setImageResource(R.drawable.people_join_seat2);
			if (seatArray!=null&&seatArray.length>1) {
				// In onCreate no layout pass has run yet, so the view has no size. Measuring with
				// UNSPECIFIED gives the drawable's natural size, which the scale factors need.
				int w = View.MeasureSpec.makeMeasureSpec(0,
				        View.MeasureSpec.UNSPECIFIED);
        		int h = View.MeasureSpec.makeMeasureSpec(0,
				        View.MeasureSpec.UNSPECIFIED);
        		seatImage.measure(w, h);
        		int seatWidth=seatImage.getMeasuredWidth();
    		    int seatHeight=seatImage.getMeasuredHeight();
    		    // Scale factors from the 320x153 reference seat map to the measured image
    		    float scaleX=(float) (seatWidth/320.0);
    		    float scaleY=(float) (seatHeight/153.0);
    		    if (letterToIndex(seatArray[0])>=8) {
    		    	orderNumberText.setText("您是第"+orderNumber+"个签到的");
				}else {
					// At scale 1, seat "D_3" gives a top margin of 36 + 11.2 × 3 = 69.6, which
					// truncates to 69, and a left margin of 13 + 2 × 10 = 33.
					int topMargin=(int) (36*scaleY+11.2*scaleY*letterToIndex(seatArray[0]));
					int leftMargin=(int) (13*scaleX+(Integer.parseInt(seatArray[1])-1)*(10*scaleX));
					// Rows A and B are shifted nine columns right of the other rows. At scale 1,
					// "A_3" gives a left margin of 13 + 11 × 10 = 123.
					if (letterToIndex(seatArray[0])<2) {
						leftMargin=(int) (13*scaleX+(Integer.parseInt(seatArray[1])+8)*(10*scaleX));
					}
					ImageView highlighImageView=new ImageView(this);
					highlighImageView.setImageDrawable(getResources().getDrawable(R.drawable.seat_btn_highlight2));
					LayoutParams l=new LayoutParams((int)(12*scaleX),(int) (6*scaleY));
					l.setMargins(leftMargin, topMargin, 0, 0);
					seatFrame.addView(highlighImageView, l);
					TextView t=new TextView(this);
					LayoutParams t1=new LayoutParams((int)(11*scaleX),(int) (12*scaleY));
					// The number label sits two pixels above the highlight, so the column number
					// overlaps it.
					t1.setMargins(leftMargin, topMargin-2, 0, 0);
					t.setTextColor(getResources().getColor(R.color.white));
					t.setTextSize(7);
					t.setGravity(Gravity.CENTER);
					t.setText(seatArray[1]);
					seatFrame.addView(t, t1);
				}
			}
		}else if (seatArray!=null&&seatArray.length>1) {
			int w = View.MeasureSpec.makeMeasureSpec(0,
			        View.MeasureSpec.UNSPECIFIED);
    		int h = View.MeasureSpec.makeMeasureSpec(0,
			        View.MeasureSpec.UNSPECIFIED);
    		seatImage.measure(w, h);
    		int seatWidth=seatImage.getMeasuredWidth();
		    int seatHeight=seatImage.getMeasuredHeight();
		    // Scale factors from the 320x195 reference seat map to the measured image
		    float scaleX=(float) (seatWidth/320.0);
		    float scaleY=(float) (seatHeight/195.0);
			// With a 640x390 measured image both scales are 2. Seat "C_4" then gives a left margin
			// of 50.4 + 3 × 32.4 = 147.6, which truncates to 147, and a top margin of 55.2 + 2 ×
			// 33.2 = 121.6, which truncates to 121.
			int leftMargin=(int) (25.2*scaleX+(Integer.parseInt(seatArray[1])-1)*(16.2*scaleX));
			int topMargin=(int) (27.6*scaleY+ 16.6*scaleY*letterToIndex(seatArray[0]));
			ImageView highlighImageView=new ImageView(this);
			highlighImageView.setImageDrawable(getResources().getDrawable(R.drawable.seat_btn_highlight));
			LayoutParams l=new LayoutParams((int)(13*scaleX),(int) (14.3*scaleY));
			l.setMargins(leftMargin, topMargin, 0, 0);
			seatFrame.addView(highlighImageView, l);
			TextView t=new TextView(this);
			LayoutParams t1=new LayoutParams((int)(13*scaleX),(int) (14*scaleY));
			t1.setMargins(leftMargin, topMargin-2, 0, 0);
			t.setTextColor(getResources().getColor(R.color.white));
			t.setTextSize(7);
			t.setGravity(Gravity.CENTER);
			t.setText(seatArray[1]);
			seatFrame.addView(t, t1);
		}
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SignResultActivity.this.finish();
			}
		});
		// Opens DocsListActivity for the same meeting, passing on the id and title received in the
		// bundle.
		findViewById(R.id.docsBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("meetingId", meetingId);
				intent.putExtra("meetingTitle", meetingTitle);
				intent.setClass(SignResultActivity.this, DocsListActivity.class);
				SignResultActivity.this.startActivity(intent);
			}
		});
	}
	// Maps a seat row letter (A-K) to its zero-based row index
	private static int letterToIndex(String letter){   
	    // Any string other than the eleven capital letters, including lowercase, keeps the initial
	    // 0, so such a seat is placed as row A.
	    int index=0;  
	    if(letter.equals("A"))  
	        index=0;  
	    else if(letter.equals("B"))  
	        index=1;  
	    else if(letter.equals("C"))  
	        index=2;  
	    else  if(letter.equals("D"))  
	        index=3;  
	    else if(letter.equals("E"))  
	        index=4;  
	    else if(letter.equals("F"))  
	        index=5;  
	    else if(letter.equals("G"))  
	        index=6;  
	    else if(letter.equals("H"))  
	        index=7;  
	    else if(letter.equals("I"))  
	        index=8;   
	    else if(letter.equals("J"))  
	        index=9;   
	    else if(letter.equals("K"))  
	        index=10; 
	    return index;  
	}  
	
}
