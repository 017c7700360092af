/*
 * Keeps a list of GPS points in a file under HealthRun/Action on external storage, so recorded
 * positions persist outside memory. Each point is stored as a JSON object with time, lat and lon.
 * Every record is written as a single length byte followed by the UTF-8 text, appended by append
 * and read back in order by readAll until end of file. The no-argument constructor starts from an
 * empty file, while the boolean one keeps existing records; the public methods are synchronized on
 * the instance.
 */
package velravo.vhs.healthrun.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import velravo.vhs.healthrun.entity.GpsPoint;

import org.json.JSONObject;

public class LocationCache {

    /**
     * Every instance uses the same file name, so all instances share one cache on disk.
     */
    private File cacheFile = new File(getCacheDirectory(), "action.cache");

    /**
     * Deletes and recreates the file, discarding points from any earlier session.
     */
    public LocationCache() {
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
        try {
            cacheFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the file only when it is absent, leaving existing records to be read back.
     */
    public LocationCache(boolean writeFlag) {
        try {
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null at end of file, which ends the readAll loop; otherwise a single read fills the
     * record buffer before it is decoded as UTF-8.
     */
    private String readRecord(InputStream inputStream) throws IOException {
        final int length = readLength(inputStream);
        String json = null;
        if (length == -1) {
            json = null;
        } else {
            byte[] record = new byte[length];
            inputStream.read(record);
            json = new String(record, "utf8");
        }
        return json;
    }

    /**
     * OutputStream.write(int) writes only the low 8 bits, so the length prefix always occupies
     * exactly one byte.
     */
    private void writeLength(OutputStream outputStream, int length) throws IOException {
        outputStream.write(length);
    }

    private void writeRecord(OutputStream outputStream, String json) throws UnsupportedEncodingException, IOException {
        writeLength(outputStream, json.length());
        outputStream.write(json.getBytes("utf8"));
    }

    /**
     * Returns 0–255 for a stored length, or -1 at end of file.
     */
    private int readLength(InputStream inputStream) throws IOException {
        return inputStream.read();
    }

    private File getCacheDirectory() {
        File cacheDirectory = new File(Environment.getExternalStorageDirectory(), "HealthRun/Action");
        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdirs();
        }
        return cacheDirectory;
    }

    /**
     * Any exception, whether from I/O or from parsing JSON, ends the read and returns the points
     * gathered so far.
     */
    public synchronized ArrayList<GpsPoint> readAll() {
        ArrayList<GpsPoint> points = new ArrayList<GpsPoint>();
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(cacheFile);
            String json = null;
            while ((json = readRecord(fileInputStream)) != null) {
                GpsPoint gpsPoint = new GpsPoint();
                JSONObject jsonObject = new JSONObject(json);

                gpsPoint.setRecordTime(jsonObject.getString("time"));

                // A non-numeric lat or lon stores the point at 0.0, 0.0 instead of skipping it.
                try {
                    gpsPoint.setLatitude(Double.valueOf(jsonObject.getString("lat")));
                    gpsPoint.setLongitude(Double.valueOf(jsonObject.getString("lon")));
                } catch (NumberFormatException e) {
                    gpsPoint.setLatitude(0.0);
                    gpsPoint.setLongitude(0.0);
                }
                points.add(gpsPoint);
            }
            fileInputStream.close();
        } catch (Exception e) {
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return points;
    }

    /**
     * Opens the file in append mode for each point and closes it again, so earlier records are
     * never rewritten.
     */
    public synchronized void append(GpsPoint gpsPoint) {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(cacheFile, true);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("time", gpsPoint.getRecordTime());
            jsonObject.put("lat", gpsPoint.getLatitude());
            jsonObject.put("lon", gpsPoint.getLongitude());
            writeRecord(fileOutputStream, jsonObject.toString());
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves an empty file in place so later append and readAll calls find it.
     */
    public synchronized void clear() {
        if (cacheFile.exists()) {
            cacheFile.delete();
        }
        try {
            cacheFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
