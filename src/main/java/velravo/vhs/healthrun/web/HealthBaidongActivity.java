/*
 * Web page screen for venue booking. It supplies a title and a URL built from coordinates passed
 * in the launching Intent.
 */
package velravo.vhs.healthrun.web;

import velravo.vhs.healthrun.R;
import velravo.vhs.healthrun.club.web.WebChildActivity;

/**
 * 场馆预订：按传入的纬度(wei)、经度(jin)打开附近场馆页面
 */
public class HealthBaidongActivity extends WebChildActivity {
    /** 场馆预订页面 */
    public static final String VENUE_URL = "http://portal.example/index.php?m=RedirectInterface&a=Baidong&device=Android";

    @Override
    protected String title() {
        return getString(R.string.venue_booking_title);
    }

    @Override
    protected String pageUrl() {
        // Missing extras default to 0.0. The "jin" extra is sent as the jing parameter, e.g. jin
        // 116.4 and wei 39.9 give "...&jing=116.4&wei=39.9".
        return VENUE_URL + "&jing=" + getIntent().getDoubleExtra("jin", 0) + "&wei=" + getIntent().getDoubleExtra("wei", 0);
    }
}
