/*
 * Writes parcelables and collections into Parcels with a small tag per element, and keeps a
 * per-Parcel bucket of objects that can be written as a string id instead of being flattened. One
 * lazily created singleton maps each Parcel to its bucket: addParcelable or putParcelable fill a
 * bucket, writeParcelable then emits id references for objects found there, readParcelable
 * resolves them from the same Parcel's bucket, and release drops the bucket. Collections and maps
 * use -1 for null, otherwise a count followed by the elements.
 */
package com.gardaria.android.context;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.Pair;

import com.gardaria.android.analytics.TrackingLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ParcelableCache<T extends Parcelable> {

    private static final String LOG_TAG = "a";

    /**
     * Buckets keyed by the Parcel object itself, each mapping generated or given ids to objects.
     */
    private Map<Parcel, Map<String, T>> cache;
    
    private static ParcelableCache instance;
    
    private ParcelableCache() {
    	this.cache = new HashMap<Parcel, Map<String, T>>();
    }
    
    public static synchronized ParcelableCache getInstance() {
    	if (instance == null) {
    		instance = new ParcelableCache();
    	}
    	return instance;
    }

    /**
     * Call once a Parcel's writes and reads are finished; until then its bucket stays held by the
     * singleton.
     */
    public static void release(Parcel key) {
        if (getInstance().cache.containsKey(key)) {
            getInstance().cache.remove(key);
        }
    }

    /**
     * Reads the layout written by write: -1 yields null, otherwise count elements, each decoded by
     * readParcelable.
     */
    public static <T extends Parcelable> Collection<T> read(Class<T> type, Parcel parcel) {
        Collection<T> list = null;
        int count = parcel.readInt();
        if (count != -1) {
            list = new ArrayList<T>();
            for (int i = 0; i < count; i++) {
                list.add(readParcelable(type, parcel));
            }
        }
        return list;
    }

    /**
     * Creates an empty bucket on first access, so lookups for an unknown Parcel get an empty map
     * rather than null.
     */
    public <T extends Parcelable> Map<String, T> getBucket(Parcel parcel) {
        if (!getInstance().cache.containsKey(parcel)) {
            getInstance().cache.put(parcel, new HashMap<String, T>());
        }
        return (Map<String, T>) getInstance().cache.get(parcel);
    }

    public Pair<String, Boolean> addParcelable(Parcel key, T parcelable) {
        Map<String, T> bucket = getBucket(key);
        // The id is the simple class name plus hashCode; on a clash a random 0–999 number is
        // appended until it is free, e.g. Item123 could become Item123457.
        String id = parcelable.getClass().getSimpleName() + Integer.toString(parcelable.hashCode());

        while (bucket.containsKey(id)) {
            id += (int) (Math.random() * 1000);
            TrackingLogger.logMessage(Log.INFO, LOG_TAG, "Error: duplicate identifier");
        }
        bucket.put(id, parcelable);
        // The Boolean is true when this is the bucket's first entry.
        return new Pair<String, Boolean>(id, bucket.size() == 1);
    }

    /**
     * Overwrites any object already stored under id; returns true when the bucket now holds
     * exactly one entry.
     */
    public boolean putParcelable(Parcel key, T parcelable, String id) {
        Map<String, T> bucket = getBucket(key);
        bucket.put(id, parcelable);
        return bucket.size() == 1;
    }

    public static <T extends Parcelable> T readParcelable(Class<T> type, Parcel key) {
        Map<String, T> bucket = (Map<String, T>) getInstance().getBucket(key);
        T parcelable = null;

        // Tags: 0 or 1 mean null, 2 an inline parcelable, 3 an id into this Parcel's bucket; any
        // other tag, or an id missing from the bucket, also gives null.
        int empty = key.readInt();
        switch (empty) {
            case 0:
            case 1:
                break;

            case 2:
                parcelable = key.readParcelable(type.getClassLoader());
                break;

            case 3:
                String id = key.readString();
                parcelable = bucket.get(id);
                break;
        }

        return parcelable;
    }

    public static <T extends Parcelable> void writeParcelable(T parcelable, int flags, Parcel key) {
        if (parcelable == null) {
            key.writeInt(1);
            return;
        }

        Map<String, T> bucket = (Map<String, T>) getInstance().getBucket(key);

        // Objects already in the bucket are matched with equals and written as tag 3 plus the
        // first matching key; everything else is flattened inline as tag 2.
        if (bucket.containsValue(parcelable)) {
            String id = null;
            for (Map.Entry<String, T> entry : bucket.entrySet()) {
                if (entry.getValue().equals(parcelable)) {
                    id = entry.getKey();
                    break;
                }
            }

            key.writeInt(3);
            key.writeString(id);

        } else {
            key.writeInt(2);
            key.writeParcelable(parcelable, flags);
        }
    }

    public static <T extends Parcelable> void write(Collection<T> list, int flags, Parcel key) {
        if (list == null) {
            key.writeInt(-1);
            return;
        }
        key.writeInt(list.size());
        for (T parcelable : list) {
            writeParcelable(parcelable, flags, key);
        }

    }

    /**
     * Keys and values are read with readValue using each class's loader, in the alternating order
     * writeMap produces.
     */
    public static <T1 extends Object, T2 extends Object> Map<T1, T2> readMap(Class<T1> type1, Class<T2> type2, Parcel parcel) {
        Map<T1, T2> map = null;
        int count = parcel.readInt();
        if (count != -1) {
            map = new HashMap<T1, T2>(count);
            for (int i = 0; i < count; i++) {
                map.put((T1) parcel.readValue(type1.getClassLoader()), (T2) parcel.readValue(type2.getClassLoader()));
            }
        }
        return map;
    }

    public static <T1, T2> void writeMap(Map<T1, T2> map, int flags, Parcel parcel) {
        if (map == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(map.size());
        for(Map.Entry<T1, T2> entry : map.entrySet()) {
            parcel.writeValue(entry.getKey());
            parcel.writeValue(entry.getValue());
        }
    }
}
