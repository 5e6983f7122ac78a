/*
 * Holds the set of valid field XPaths, taken from the ECMFSpec.xml classpath resource and
 * flattened by ECMFDocToXpathConverter, in a single lazily created instance. isValidFieldXPath
 * looks up that set, while setFieldForInvalidXpath and checkAndFixSpecificField rewrite a Field's
 * xpath and index list in place and return the same Field. getAllFieldXpaths builds the same kind
 * of map from a file on disk without touching the singleton.
 */
package com.ericsson.metadatamanager.util;

import com.tandbergtv.metadatamanager.model.Field;
import com.tandbergtv.metadatamanager.search.SearchSchemaHelper;
import com.tandbergtv.metadatamanager.search.XpathNodeCardinality;
import com.tandbergtv.metadatamanager.util.binder.ECMFFieldBinder;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class BadDataHandler {
	
	public static final String ref_xml ="com/ericsson/metadatamanager/util/ECMFSpec.xml";
	private static final Logger logger = Logger.getLogger(BadDataHandler.class);

	
	/**
	 * Created on the first getInstance call; stays null if construction throws, so a later call
	 * tries again.
	 */
	private static BadDataHandler instance = null;
	
	
	/**
	 * Keyed by field xpath; only the keys matter for validity checks.
	 */
	private Map<String, String> allValidFieldXpaths = null;
	
	
	/**
	 * Synchronized so threads racing on the first call build just one instance.
	 */
	public static synchronized BadDataHandler getInstance()
	{
		if(instance==null){
			instance = new BadDataHandler();
		}
		return instance;
	}

	private BadDataHandler() {
		initMapForAllValidFieldXpaths();
	}
   
	/**
	 * Any parse or conversion failure is rethrown as RuntimeException, which propagates out of
	 * getInstance.
	 */
	private void initMapForAllValidFieldXpaths(){
		Document doc = null;
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();

			// The resource is found through ECMFFieldBinder's class loader and closed by
			// try-with-resources right after parsing.
			try (InputStream is = ECMFFieldBinder.class.getClassLoader().getResourceAsStream(ref_xml)) {
				doc = builder.parse( new InputSource(is) );
			}

			ECMFDocToXpathConverter converter = new ECMFDocToXpathConverter();
			 allValidFieldXpaths = converter.convert(doc);

		} catch (Exception e) {
			throw new RuntimeException(e);	
		}					
	}

	/**
	 * Static and independent of the singleton's map; each call re-parses the file.
	 */
	public static Map<String, String> getAllFieldXpaths(String fileName)
	{
		Map<String, String> lookUp = null;
		Document doc = null;
		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs of the given file
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			FileReader fstream= new FileReader(fileName);
			// Closing the BufferedReader also closes the wrapped FileReader.
			try (BufferedReader buffedIn = new BufferedReader(fstream)) {
				doc = builder.parse(new InputSource( buffedIn ));
			}


			ECMFDocToXpathConverter converter = new ECMFDocToXpathConverter();
			lookUp = converter.convert(doc);
		} catch (Exception e) {
			throw new RuntimeException(e);	
		}
		return lookUp;
	}

    /**
     * A path counts as valid only when the map holds a non-null value for it.
     */
    public boolean isValidFieldXPath(String xPath)
    {
        String val = allValidFieldXpaths.get(xPath);
        if(val != null)
            return true;  // valid Field
        return false;
    }

    public Field setFieldForInvalidXpath(Field f)
    {
        String ttvXPath = f.getTtvXPath();
        // Paths already under CustomFields/CustomField, and the bare "/Fields", are returned
        // unchanged.
        if(ttvXPath.startsWith("/Fields/CustomFields/CustomField") || ttvXPath.equals("/Fields")) {
            return f;  // nothing to do
        }
        List<Integer> newIndices = new ArrayList<Integer>();
        if(ttvXPath.startsWith("/Fields/CustomField") && !ttvXPath.startsWith("/Fields/CustomFields")) {
            int ndx = "/Fields/CustomField".length();
            String part = ttvXPath.substring(ndx);
            f.setTtvXPath("/Fields/CustomFields/CustomField" + part);
            List<Integer> indices = f.getIndices();
            newIndices.add(new Integer(1));
            for(int i=0; i<indices.size(); i++) {
                newIndices.add(indices.get(i));
            }
            f.setIndices(newIndices);
        }
        else {
            // replace /Fields/[rest..] by /Fields/CustomFields/CustomField[@name=[rest..]]/@value
            int ndx = "/Fields/".length();
            String part = ttvXPath.substring(ndx);
            StringBuilder b = new StringBuilder("/Fields/CustomFields/CustomField[@name=");
            b.append(part.replaceAll("/","."));
            b.append("]/@value");
            f.setTtvXPath(b.toString());

            // The new path has three element steps, Fields, CustomFields and CustomField, each set
            // to its first occurrence.
            for(int i=0; i<3; i++) {
                newIndices.add(new Integer(1));
            }
            f.setIndices(newIndices);
        }
        logger.info("***invalid xpath:replacing " + ttvXPath + " with " + f.getTtvXPath());
        return f;  // all set
    }
    
	/**
	 * Collapses a repeated parent into its first occurrence for a few known paths, keeping the
	 * field's own index.
	 */
	public Field checkAndFixSpecificField(Field f)
	{
		String ttvXPath = f.getTtvXPath();
		if(ttvXPath.startsWith("/Fields/Audio/Types")) {
			List<Integer> indices = f.getIndices();
			if(indices.size() > 3) {
				// Example: [1,1,2,5] becomes [1,1,1,2]: the Types index moves to fourth place and
				// later indices are dropped.
				int typesIndex = indices.get(2);
				if(typesIndex > 1) {
		            List<Integer> newIndices = new ArrayList<Integer>();
		            for(int i=0; i<3; i++) {
		                newIndices.add(new Integer(1));
		            }
		            newIndices.add(typesIndex);
					f.setIndices(newIndices);
				}
			}	
		}
		else if(ttvXPath.startsWith("/Fields/CreationInfo/Title")) {
			List<Integer> indices = f.getIndices();
			if(indices.size() > 3) {
				// Example: [1,1,3,4] becomes [1,1,1,4]: the Title index is reset and the rest are
				// kept.
				int titleIndex = indices.get(2);
				if(titleIndex > 1) {
		            List<Integer> newIndices = new ArrayList<Integer>();
		            for(int i=0; i<3; i++) {
		                newIndices.add(new Integer(1));
		            }
		            for(int i=3; i<indices.size(); i++) {
		                newIndices.add(indices.get(i));
		            }
					f.setIndices(newIndices);
				}
			}	
		}
		else if(ttvXPath.startsWith("/Fields/Video")) {
			List<Integer> indices = f.getIndices();
			if(indices.size() > 2) {
				// Example: [1,2,5] becomes [1,1,5]: the Video index is reset and the rest are
				// kept.
				int videoIndex = indices.get(1);
				if(videoIndex > 1) {
		            List<Integer> newIndices = new ArrayList<Integer>();
		            for(int i=0; i<2; i++) {
		                newIndices.add(new Integer(1));
		            }
		            for(int i=2; i<indices.size(); i++) {
		                newIndices.add(indices.get(i));
		            }
					f.setIndices(newIndices);
				}
			}	
		}
		else if(ttvXPath.startsWith("/Fields/CustomFields") && ttvXPath.endsWith("/value")) {
			// Example: "/Fields/CustomFields/CustomField/value" splits into "", "Fields",
			// "CustomFields", "CustomField" and "value", giving
			// "/Fields/CustomFields/CustomField/@value"; more than three indices are cut to the
			// first three.
			String [] parts = ttvXPath.split("/");
			StringBuilder b = new StringBuilder("/Fields/CustomFields/");
			b.append(parts[3]);
			b.append("/@value");
			f.setTtvXPath(b.toString());
			List<Integer> indices = f.getIndices();
			if(indices.size() > 3) {
	            List<Integer> newIndices = new ArrayList<Integer>();
	            for(int i=0; i<3; i++) {
	                newIndices.add(indices.get(i));
	            }
				f.setIndices(newIndices);
			}		
		}
     	return f;  // all set
	}


	/**
	 * Prints every valid xpath, one per line, in the map's key-set order.
	 */
	public void dumpAllValidFieldXpaths(){
		Set<String> keys = allValidFieldXpaths.keySet();
		Iterator<String> iter = keys.iterator();
		while (iter.hasNext()) {
			String key = iter.next();
			System.out.println(key);
		}

	}
	
	/**
	 * Checks one bad and one good xpath, rewrites the bad one, then times a cardinality lookup for
	 * a rating field.
	 */
	public static void main(String[] args)
	{
		
	    BadDataHandler test = BadDataHandler.getInstance();
	    String badXPath = "/Fields/CustomField/@name";
	    String goodXPath = "/Fields/ApplicationInfo/Name";
	    test.isValidFieldXPath(badXPath);
	    System.out.println("isValid=" + test.isValidFieldXPath(badXPath) + " for " + badXPath);
	    System.out.println("isValid=" + test.isValidFieldXPath(goodXPath) + " for " + goodXPath);	    
	    Field f = new Field();
	    f.setTtvXPath(badXPath);
	    test.setFieldForInvalidXpath(f);
	    System.out.println("new xpath="+f.getTtvXPath());


            //test XpathCardinality
        SearchSchemaHelper schHelper = new SearchSchemaHelper();
        String fldXpath = "/Fields/Rating/ContentAdvisories/ContentAdvisory";
        Long start = System.currentTimeMillis();
        List<XpathNodeCardinality> nodes = schHelper.getXpathCardinality("PACKAGE/TITLE", fldXpath);
        System.out.println("Time taken=" + (System.currentTimeMillis()-start));
        System.out.println("nodes="+nodes.toString());
	}


}
