/*
 * Lazily created singleton that fills {placeholder} tokens in a string with profile values from
 * the "user_info" preferences, coordinates from "user_location", the app version, the locale's
 * country and a fixed device name. The first getInstance call opens both preference files, stores
 * its context for locale lookups and creates the cipher used for the member id; later calls ignore
 * their argument. resolveParams replaces every occurrence of each token it knows and leaves any
 * other braces text unchanged.
 */
package velravo.vhs.healthrun.util;

import android.content.Context;
import android.content.SharedPreferences;

import velravo.vhs.healthrun.app.App;
import velravo.vhs.healthrun.score.DesCipher;

public class UserParams {
	
	private static UserParams instance;
	private SharedPreferences userInfoPrefs;
	private SharedPreferences locationPrefs;
	private static DesCipher memberIdEncryptor;
	private static Context appContext;
	
	private UserParams(Context mContext){
		userInfoPrefs = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		locationPrefs = mContext.getSharedPreferences("user_location", Context.MODE_PRIVATE);
	}
	
	public static UserParams getInstance(Context mContext){
		if(instance == null){
			instance = new UserParams(mContext);
			appContext = mContext;
			try {
				// If construction fails the error is only printed and memberIdEncryptor stays
				// null. A later {vhealthMemberId} replacement then throws inside its own catch,
				// and the token is left in the string.
				memberIdEncryptor = new DesCipher();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return instance;
	}
	
	
	
	public String resolveParams(String bChecked){
		// A null input returns "" rather than null.
		if(bChecked != null){
			if(bChecked.contains("{vhealthCompanyId}")){
				bChecked = bChecked.replace("{vhealthCompanyId}", userInfoPrefs.getString("company_id","") );
			}
			if(bChecked.contains("{vhealthRank}")){
				bChecked = bChecked.replace("{vhealthRank}",userInfoPrefs.getString("rank","") );
			}
			if(bChecked.contains("{vhealthSex}")){
				bChecked = bChecked.replace("{vhealthSex}",userInfoPrefs.getString("sex",""));
			}
			if(bChecked.contains("{vhealthMemberId}")){
				String userId = userInfoPrefs.getString("member_id","");
				try {
					// The member id is inserted in its encrypted form. If encryption throws, the
					// token stays unreplaced.
					bChecked = bChecked.replace("{vhealthMemberId}",memberIdEncryptor.encrypt(userId));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(bChecked.contains("{vhealthBirthday}")){
				bChecked = bChecked.replace("{vhealthBirthday}",userInfoPrefs.getString("birth","") );
			}
			if(bChecked.contains("{vhealthAppVersion}")){
				bChecked = bChecked.replace("{vhealthAppVersion}",App.getInstance().getAppVersion() );
			}
			if(bChecked.contains("{vhealthLanguage}")){
				// The {vhealthLanguage} token gets the current locale's country code, for example
				// "CN" for zh_CN.
				bChecked = bChecked.replace("{vhealthLanguage}",appContext.getResources().getConfiguration().locale.getCountry() );
			}
			if(bChecked.contains("{vhealthHeight}")){
				bChecked = bChecked.replace("{vhealthHeight}",userInfoPrefs.getString("height","") );
			}
			if(bChecked.contains("{vhealthWeight}")){
				bChecked = bChecked.replace("{vhealthWeight}",userInfoPrefs.getString("weight","") );
			}
			if(bChecked.contains("{vhealthDevice}")){
				bChecked = bChecked.replace("{vhealthDevice}", "Android");
			}
			
			if(bChecked.contains("{vhealthDevice}")){
				bChecked = bChecked.replace("{vhealthDevice}", "Android");
			}
			
			if(bChecked.contains("{vhealthLon}")){
				// Coordinates default to "0.00" when none are saved, while profile fields default
				// to "".
				bChecked = bChecked.replace("{vhealthLon}", locationPrefs.getString("vhealthLon", "0.00"));
			}
			if(bChecked.contains("{vhealthLat}")){
				bChecked = bChecked.replace("{vhealthLat}", locationPrefs.getString("vhealthLat", "0.00"));
			}
			if(bChecked.contains("{meetId}")){
				// The {meetId} token is removed by replacing it with an empty string.
				bChecked = bChecked.replace("{meetId}", "");
			}
		}else{
			bChecked = "";
		}
		return bChecked;
	}
	
}
