package com.brivanix.antivitus.antivitusapplication.antivirus.entity;

/**
 * The scan server's reply to a file upload, read by Gson: the uploaded file's md5 and the scan it
 * queued; its report is then fetched by that md5.
 */
public class PostFileResponse {
    private int response_code;
    private String verbose_msg;
    private String md5;
    private String scan_id;

    @Override
    public String toString() {
        return "PostFileResponse{response_code=" + response_code + ", verbose_msg='" + verbose_msg
                + "', md5='" + md5 + "', scan_id='" + scan_id + "'}";
    }
}
