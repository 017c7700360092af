/*
 * Bare View subclass with only a Context constructor, standing for one calendar day cell.
 */
package velravo.vhs.healthrun.widget;

import android.content.Context;
import android.view.View;

/**
 * 日历中的一天（SportHistoryActivity 只拿它作返回类型）
 */
public class DateWidgetDayCell extends View {

	public DateWidgetDayCell(Context context) {
		super(context);
	}
}
