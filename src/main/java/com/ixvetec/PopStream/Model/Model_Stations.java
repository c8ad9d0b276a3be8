package com.ixvetec.PopStream.Model;

import java.util.Arrays;

/**
 * A radio station, as the stations file and the stores hold it in JSON.
 */
public class Model_Stations {

    /**
     * Gson fills these by field name from the stations JSON and the stores.
     */
    private String station_name;
    private String image_url;
    private String streaming_url;

    public Model_Stations() {
    }

    public String getStation_name() {
        return station_name;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getStreaming_url() {
        return streaming_url;
    }

    /**
     * equals and hashCode both read this array. A new field added here keeps the two consistent.
     */
    private Object[] fields() {
        return new Object[]{station_name, image_url, streaming_url};
    }

    /**
     * Stations are equal by value, since the stores hand back new objects from their JSON.
     */
    @Override
    public boolean equals(Object o) {
        // Arrays.equals treats two null fields as equal.
        return o instanceof Model_Stations && Arrays.equals(fields(), ((Model_Stations) o).fields());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(fields());
    }
}
