/*
 * A plain bean for the monitor settings: four FPS thresholds, an int on/off flag, and a bucket
 * name, endpoint and sts api string. Every setter stores its value as given, with no range or null
 * check. The bucket, endpoint, flag and sts api have getters; the thresholds have only setters in
 * this class.
 */
package com.elvano.uapm.utils;

/**
 * The monitor config the config service answered.
 */
public class ConfigBean {
    private int mBadFpsThreshold;
    private String mBucketName;
    private int mCatonFpsThreshold;
    private String mEndPoint;
    /**
     * An int flag rather than a boolean; it holds whatever integer setIsOpen was last given, and 0
     * until then.
     */
    private int isOpen;
    private int mLowFpsThreshold;
    private int mShakeFpsThreshold;
    private String mStsApi;

    public void setmBadFpsThreshold(int mBadFpsThreshold) {
        this.mBadFpsThreshold = mBadFpsThreshold;
    }

    public String getmBucketName() {
        return mBucketName;
    }

    public void setmBucketName(String mBucketName) {
        this.mBucketName = mBucketName;
    }

    public void setmCatonFpsThreshold(int mCatonFpsThreshold) {
        this.mCatonFpsThreshold = mCatonFpsThreshold;
    }

    public String getmEndPoint() {
        return mEndPoint;
    }

    public void setmEndPoint(String mEndPoint) {
        this.mEndPoint = mEndPoint;
    }

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public void setmLowFpsThreshold(int mLowFpsThreshold) {
        this.mLowFpsThreshold = mLowFpsThreshold;
    }

    public void setmShakeFpsThreshold(int mShakeFpsThreshold) {
        this.mShakeFpsThreshold = mShakeFpsThreshold;
    }

    public String getmStsApi() {
        return mStsApi;
    }

    public void setmStsApi(String mStsApi) {
        this.mStsApi = mStsApi;
    }
}
