/*
 * Holds a set of string-valued settings (registration flag, coupon contact details, profile
 * details, download type, version code, notification JSON and a copied-old-data marker) as a plain
 * mutable object. Each field has one setter that overwrites it and one getter that returns it
 * unchanged, with no validation, trimming or parsing, so any meaning is applied by the callers.
 * The fields are independent: no setter touches another field, and calls can come in any order.
 */
package com.cx.albumxpressprolib;

public class SettingPreferenceInfo {

    /**
     * Registration is kept as the text "false" rather than a boolean, so callers must compare
     * strings; it is the only field that does not start as an empty string.
     */
    private String mRegistration = "false";
    private String mCouponCodeName = "";
    private String mCouponCodeEmail = "";
    private String mCouponCodeMobile= "";
    
    private String mDownloadType = "";
    private String mVersionCode = "";
    /**
     * Kept as raw text; nothing here checks that it is valid JSON or parses it.
     */
    private String mNotificationJsonString = "";
    private String mProfileName = "";
	private String mProfileEMail = "";
	private String mProfileMobile = "";
	private String mProfileCity = "";
	private String mProfileCountry = "";
    /**
     * Starts empty like the others, so a caller cannot tell "never set" from "set to an empty
     * string".
     */
    private String myIsCopiedOldData = "";
    
    /**
     * Setters store the argument as given; passing null replaces the empty default, and the
     * matching getter then returns null.
     */
    public void setmProfileName(String profileName) {
		mProfileName = profileName;
	}

	public void setmProfileEMail(String profileEMail) {
		mProfileEMail = profileEMail;
	}

	public void setmProfileMobile(String profileMobile) {
		mProfileMobile = profileMobile;
	}

	public void setmProfileCity(String profileCity) {
		mProfileCity = profileCity;
	}

	public void setmProfileCountry(String profileCountry) {
		mProfileCountry = profileCountry;
	}
    
    public void setmRegistration(String registration) {
        mRegistration = registration;
    }

    public void setmCouponCodeName(String couponCodeName) {
        mCouponCodeName = couponCodeName;
    }    

    public void setmCouponCodeEmail(String couponCodeEmail) {
        mCouponCodeEmail = couponCodeEmail;
    }
    
    public void setmCouponCodeMobile(String couponCodeMobile) {
        mCouponCodeMobile = couponCodeMobile;
    }    
    
    public void setmDownloadType(String downloadType) {
        mDownloadType = downloadType;
    }   

    public void setmVersionCode(String versionCode) {
        mVersionCode = versionCode;
    }     

    public void setmNotificationJsonString(String notificationJsonString) {
        mNotificationJsonString = notificationJsonString;
    }   
    
    public void setMyIsCopiedOldData(String isCopiedOldData) {
        myIsCopiedOldData = isCopiedOldData;
    } 

    /**
     * Getters return the stored reference directly; an unset field yields its initial value, not
     * null.
     */
    public String getmProfileName() {
		return mProfileName;
	}

	public String getmProfileEMail() {
		return mProfileEMail;
	}

	public String getmProfileMobile() {
		return mProfileMobile;
	}

	public String getmProfileCity() {
		return mProfileCity;
	}

	public String getmProfileCountry() {
		return mProfileCountry;
	}

	public String getmNotificationJsonString() {
        return mNotificationJsonString;
    }

    public String getmRegistration() {
        return mRegistration;
    }
    public String getmCouponCodeName() {
        return mCouponCodeName;
    }
    public String getmCouponCodeEmail() {
        return mCouponCodeEmail;
    }
    public String getmCouponCodeMobile() {
        return mCouponCodeMobile;
    }
    public String getmDownloadType() {
        return mDownloadType;
    }

    public String getmVersionCode() {
        return mVersionCode;
    }

    public String getMyIsCopiedOldData() {
        return myIsCopiedOldData;
    }
}
