/*
 * Holds one installed app's metadata, its MD5 string, the scan response for it and its scan state,
 * and passes them between Android components as a Parcelable. Writing and reading use one fixed
 * order: application info, MD5, response, then the scan state ordinal.
 */
package com.brivanix.antivitus.antivitusapplication.antivirus.entity;

import android.content.pm.ApplicationInfo;
import android.os.Parcel;
import android.os.Parcelable;

public class MD5Entity implements Parcelable {
    private ApplicationInfo mApplicationInfo;
    private String MD5;
    private VirusResponse mResponse;

    /**
     * New entities start ready to scan; only the parcel constructor can leave this null, when the
     * parceled ordinal was -1.
     */
    private ScanState mScanState = ScanState.SCAN_READY;
    public MD5Entity() {
    }

    protected MD5Entity(Parcel in) {
        mApplicationInfo = in.readParcelable(ApplicationInfo.class.getClassLoader());
        MD5 = in.readString();
        mResponse = in.readParcelable(VirusResponse.class.getClassLoader());
        int tmpMScanState = in.readInt();
        // -1 marks a null state, and any other value is a position in ScanState.values(), so
        // reordering the enum constants changes what a parceled value decodes to.
        mScanState = tmpMScanState == -1 ? null : ScanState.values()[tmpMScanState];
    }

    public static final Creator<MD5Entity> CREATOR = new Creator<MD5Entity>() {
        @Override
        public MD5Entity createFromParcel(Parcel in) {
            return new MD5Entity(in);
        }

        @Override
        public MD5Entity[] newArray(int size) {
            return new MD5Entity[size];
        }
    };

    public VirusResponse getResponse() {
        return mResponse;
    }

    public void setResponse(VirusResponse response) {
        mResponse = response;
    }

    public ScanState getScanState() {
        return mScanState;
    }

    public void setScanState(ScanState scanState) {
        mScanState = scanState;
    }

    public ApplicationInfo getApplicationInfo() {
        return mApplicationInfo;
    }

    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        mApplicationInfo = applicationInfo;
    }

    public String getMD5() {
        return MD5;
    }

    public void setMD5(String MD5) {
        this.MD5 = MD5;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mApplicationInfo, flags);
        dest.writeString(MD5);
        dest.writeParcelable(mResponse, flags);
        // Must match the read order in the parcel constructor; the ordinal maps back through
        // ScanState.values().
        dest.writeInt(mScanState == null ? -1 : mScanState.ordinal());
    }
}
