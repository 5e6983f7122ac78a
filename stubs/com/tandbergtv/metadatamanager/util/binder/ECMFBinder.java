/*
 * Stand-in for the host platform's ECMF binder (not part of this program).
 */
package com.tandbergtv.metadatamanager.util.binder;

import com.tandbergtv.metadatamanager.model.Asset;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class ECMFBinder {

    /** The root assets of an ECMFSpec document. */
    public List<Asset> bind(Document doc) {
        return new ArrayList<Asset>(); // TODO
    }
}
