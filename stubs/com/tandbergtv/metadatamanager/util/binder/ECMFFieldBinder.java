/*
 * Stand-in for the host platform's ECMF binder (not part of this program): the class whose class
 * loader holds the binder's resources (xpath.xsl beside it).
 */
package com.tandbergtv.metadatamanager.util.binder;

public class ECMFFieldBinder {
}
