/*
 * Carries a scan report between components as a Parcelable, writing the scalar fields in a fixed
 * order and then the engine-to-verdict map as a counted run of pairs. The Parcel constructor and
 * writeToParcel must read and write the same sequence, so a reordered or added field has to change
 * in both.
 */
package com.brivanix.antivitus.antivitusapplication.antivirus.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * The scan server's file report, read by Gson. response_code: -1 error, 0 unknown file (upload it),
 * 1 final, 3 still scanning. scans maps each engine's name to its verdict.
 */
public class VirusResponse implements Parcelable {
    private int response_code;
    private String verbose_msg;
    private String md5;
    private int positives;
    private int total;
    private HashMap<String, Scans> scans;

    public VirusResponse() {
    }

    protected VirusResponse(Parcel in) {
        response_code = in.readInt();
        verbose_msg = in.readString();
        md5 = in.readString();
        positives = in.readInt();
        total = in.readInt();
        // A size of -1 means the map was null when written, so scans stays null here, while 0
        // gives an empty map; for example a size of 2 reads name, verdict, name, verdict.
        int size = in.readInt();
        if (size >= 0) {
            scans = new HashMap<>();
            for (int i = 0; i < size; i++) {
                // Each verdict is read with the Scans class loader, matching writeParcelable,
                // which records the class name ahead of the verdict's own fields.
                scans.put(in.readString(), (Scans) in.readParcelable(Scans.class.getClassLoader()));
            }
        }
    }

    public static final Creator<VirusResponse> CREATOR = new Creator<VirusResponse>() {
        @Override
        public VirusResponse createFromParcel(Parcel in) {
            return new VirusResponse(in);
        }

        @Override
        public VirusResponse[] newArray(int size) {
            return new VirusResponse[size];
        }
    };

    public int getResponse_code() {
        return response_code;
    }

    public int getPositives() {
        return positives;
    }

    public HashMap<String, Scans> getScans() {
        return scans;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(response_code);
        dest.writeString(verbose_msg);
        dest.writeString(md5);
        dest.writeInt(positives);
        dest.writeInt(total);
        // The map goes as its size (-1 for none) followed by name/verdict pairs.
        dest.writeInt(scans == null ? -1 : scans.size());
        if (scans != null) {
            // A HashMap has no fixed iteration order, but each name is written just before its
            // verdict, so the pairs come back intact whatever the order.
            for (String engine : scans.keySet()) {
                dest.writeString(engine);
                dest.writeParcelable(scans.get(engine), flags);
            }
        }
    }

    @Override
    public String toString() {
        return "VirusResponse{response_code=" + response_code + ", verbose_msg='" + verbose_msg
                + "', md5='" + md5 + "', positives=" + positives + "/" + total + ", scans=" + scans + "}";
    }
}
