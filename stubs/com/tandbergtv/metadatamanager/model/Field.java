/*
 * Stand-in for the host platform's metadata model (not part of this program): one metadata field
 * of an asset, its TTV xpath, the 1-based index of each element step, its value and data type.
 */
package com.tandbergtv.metadatamanager.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Field {

    private String ttvXPath;
    private List<Integer> indices = new ArrayList<Integer>();
    private String value;
    private String dataType;
    private boolean parsable = true;

    public Field() {
    }

    public Field(String ttvXPath, String value) {
        this.ttvXPath = ttvXPath;
        this.value = value;
    }

    public Field(Field other) {
        this(other.ttvXPath, other.value);
        this.indices = new ArrayList<Integer>(other.indices);
        this.dataType = other.dataType;
        this.parsable = other.parsable;
    }

    public String getTtvXPath() {
        return ttvXPath;
    }

    public void setTtvXPath(String ttvXPath) {
        this.ttvXPath = ttvXPath;
    }

    public List<Integer> getIndices() {
        return indices;
    }

    public void setIndices(List<Integer> indices) {
        this.indices = indices;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /** A date is kept in the ECMF date-time form. */
    public void setTypedValue(Date date) {
        this.value = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public boolean getParsable() {
        return parsable;
    }

    public void setParsable(boolean parsable) {
        this.parsable = parsable;
    }

    @Override
    public String toString() {
        return ttvXPath + " " + indices + " = " + value + (parsable ? "" : " (unparsable)");
    }
}
