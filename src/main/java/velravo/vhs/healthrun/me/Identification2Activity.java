/*
 * Offers a document-type wheel in a full-screen popup plus a document number field, and requires
 * both before moving on. chIdentifyType builds the popup and records the wheel's choice. onClick
 * commits that choice to the type text on OK, or restores it from the shown text on cancel. next
 * checks both inputs and passes the type code and number to PersonalInfoVerify2Activity.
 */
package velravo.vhs.healthrun.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.wheel.WheelView2;

public class Identification2Activity extends Activity implements
		View.OnClickListener {

	/**
	 * 证件类型文本
	 */
	private TextView identifyTypeText;

	/**
	 * 证件选择框
	 */
	private PopupWindow identifyTypePopup;

	/**
	 * 证件号码文本
	 */
	private EditText identifyNumText;

	/**
	 * 证件列表
	 */
	private List<String> identifyTypes;

	/**
	 * 选择的证件类型
	 */
	private String selectedType = "居民身份证";

	/**
	 * 选择的证件类型索引
	 */
	private int selectedIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_identification2);
		App.getInstance().addActivity(this);
		bindViews();
	}

	/**
	 * 
	 * 绑定组件
	 * 
	 */
	private void bindViews() {
		identifyTypeText = ((TextView) findViewById(R.id.identifyTypeText));
		identifyNumText = ((EditText) findViewById(R.id.identifyNumText));


		// 证件类型列表
		identifyTypes = new ArrayList<String>();
		identifyTypes.add("居民身份证");
		identifyTypes.add("临时身份证");
		identifyTypes.add("军人身份证件");
		identifyTypes.add("武警身份证件");
		identifyTypes.add("通行证");
		identifyTypes.add("护照");
		identifyTypes.add("其他");
		identifyTypes.add("临时户口");
		identifyTypes.add("户口簿");
		identifyTypes.add("边境证");
		identifyTypes.add("外国人居留证");
		identifyTypes.add("身份证明");
		identifyTypes.add("社保号");
		identifyTypes.add("境外当地身份证");
	}

	/**
	 * 
	 * 关闭弹出框
	 * 
	 */
	private void dismissPopup() {
		if (identifyTypePopup != null) {
			identifyTypePopup.dismiss();
			// Nulling the field makes the next tap rebuild the popup.
			identifyTypePopup = null;
		}
	}

	/**
	 * 
	 * 返回按钮点击事件
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.getInstance().removeActivity(this);
	}

	/**
	 * 
	 * 选择证件类型 点击事件
	 * 
	 * @param view
	 */
	public void chIdentifyType(View view) {
		// Only one popup is built at a time; taps while it is open are ignored.
		if (identifyTypePopup == null) {
			View ldContent = getLayoutInflater().inflate(
					R.layout.popup_identifytype, null);
			identifyTypePopup = new PopupWindow(ldContent,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			identifyTypePopup.setOutsideTouchable(false);
			identifyTypePopup.showAtLocation(ldContent, Gravity.CENTER, 0, 0);
			ldContent.findViewById(R.id.okBtn).setOnClickListener(this);
			ldContent.findViewById(R.id.cancelBtn).setOnClickListener(this);
			WheelView2 identifyWV = (WheelView2) ldContent
					.findViewById(R.id.identifyTypeWV);
			identifyWV.setOffset(4);
			identifyWV.setItems(identifyTypes);
			identifyWV.setSeletion(0);
			identifyWV.setOnWheelViewListener(new WheelView2.OnWheelViewListener() {
				@Override
				public void onSelected(int selectedIndex, String item) {
					Identification2Activity.this.selectedIndex = selectedIndex - 4; // the wheel reports its position with the offset 4
					selectedType = item;
				}

			});
			// Opening resets the pending choice to the first entry, so OK without a reported wheel
			// move commits that entry.
			selectedIndex = 0;
			selectedType = "居民身份证";
		}

	}

	/**
	 * 
	 * 下一步点击事件
	 * 
	 * @param view
	 */
	public void next(View view) {
		String valTypeText = identifyTypeText.getText().toString();
		String valNumText = identifyNumText.getText().toString();

	
		  // The type text is compared with the placeholder label, so a type must have been
		  // committed with OK before the number is checked.
		  if("请选择证件类型".equals(valTypeText)) {
		  Toast.makeText(this, "请选择证件类型", 0).show(); } else if("".equals(valNumText))
		  { Toast.makeText(this, "请填写证件号码", 0).show(); }
		  
		  else { Intent mIntent=new Intent();
		  mIntent.setClass(this,PersonalInfoVerify2Activity.class);
		  mIntent.putExtra("objectType", "1");
		  // For example, 社保号 at index 12 is sent as "27".
		  mIntent.putExtra("identifyType", ""+(selectedIndex+15));
		  mIntent.putExtra("identifyNum", valNumText); startActivity(mIntent); }
		 

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.okBtn:// 确定
			identifyTypeText.setText(selectedType);
			dismissPopup();
			break;
		case R.id.cancelBtn:// 取消
			// Restores the pending choice from the type already shown, so an abandoned wheel move
			// is not sent. When the shown text is not in the list, such as the placeholder label
			// checked in next, the wheel's values are kept.
			int shownIndex = identifyTypes.indexOf(identifyTypeText.getText().toString());
			if (shownIndex >= 0) {
				selectedIndex = shownIndex;
				selectedType = identifyTypes.get(shownIndex);
			}
			dismissPopup();
			break;
		}
	}

}
