/*
 * Stand-in for the Facebook SDK's AsyncFacebookRunner: there is no Facebook service here. The
 * signed-in user's photos are kept in a local folder, named by the system property
 * "facebook.account" (default target/facebook-account): each sub-folder is an album, each file in it
 * a photo. Requests run on a background thread, as the SDK's do, and answer Graph-style JSON computed
 * from that folder. The user counts as signed in.
 */
package com.facebook.android;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class AsyncFacebookRunner {

    public interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);
    }

    public void request(String graphPath, RequestListener listener) {
        request(graphPath, new Bundle(), "GET", listener, null);
    }

    public void request(final String graphPath, final Bundle parameters, final String httpMethod,
            final RequestListener listener, final Object state) {
        new Thread() {
            @Override
            public void run() {
                String response;
                try {
                    response = answer(graphPath, parameters, httpMethod);
                } catch (IOException e) {
                    // A missing object also arrives here, because FileNotFoundException is an
                    // IOException. The SDK's listener has a separate onFileNotFoundException for
                    // that case.
                    listener.onIOException(e, state);
                    return;
                }
                listener.onComplete(response, state);
            }
        }.start();
    }

    private static String answer(String graphPath, Bundle parameters, String httpMethod) throws IOException {
        File account = new File(System.getProperty("facebook.account", "target/facebook-account"));
        try {
            if ("POST".equals(httpMethod) && graphPath.equals("me/photos")) {
                byte[] picture = parameters.getByteArray("picture");
                if (picture == null) {
                    throw new IOException("me/photos: no picture");
                }
                account.mkdirs();
                File photo = File.createTempFile("photo", ".jpg", account);
                FileOutputStream out = new FileOutputStream(photo);
                try {
                    out.write(picture);
                } finally {
                    out.close();
                }
                return new JSONObject().put("id", photo.getName()).toString();
            }
            if (graphPath.equals("me/albums")) {
                JSONArray data = new JSONArray();
                for (File album : files(account)) {
                    if (album.isDirectory()) {
                        data.put(new JSONObject().put("id", album.getName()).put("name", album.getName()));
                    }
                }
                return new JSONObject().put("data", data).toString();
            }
            File album = new File(account, graphPath.replaceFirst("/photos$", ""));
            if (graphPath.endsWith("/photos") && album.isDirectory()) {
                JSONArray data = new JSONArray();
                for (File photo : files(album)) {
                    if (photo.isFile()) {
                        data.put(new JSONObject().put("id", photo.getName()).put("source", photo.toURI().toString()));
                    }
                }
                return new JSONObject().put("data", data).toString();
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        throw new FileNotFoundException(httpMethod + " " + graphPath + ": no such object");
    }

    private static File[] files(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }
}
