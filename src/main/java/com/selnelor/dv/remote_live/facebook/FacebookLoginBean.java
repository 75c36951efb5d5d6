/*
 * Gson fills this holder by field name, and the nested Picture and Data classes mirror the reply's
 * picture.data.url shape, so the avatar address is read as getPicture().getData().getUrl(). Any
 * part absent from the reply stays null.
 */
package com.selnelor.dv.remote_live.facebook;

/**
 * Reply of the /me request (read with Gson): name, email and profile picture.
 */
public class FacebookLoginBean {
    private String id;
    private String name;
    private String email;
    private Picture picture;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public Picture getPicture() {
        return picture;
    }

    public static class Picture {
        private Data data;

        public Data getData() {
            return data;
        }
    }

    public static class Data {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
