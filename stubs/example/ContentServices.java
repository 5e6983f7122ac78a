/*
 * Stand-in for the host content platform's services (not part of this program): in-memory title
 * manager, title search and asset list manager, filled from a properties file of the example and
 * registered with InjectionUtil under the names the handlers look up. The file's keys:
 *   title.<title id>=<ECMF document of the title, relative to the properties file>
 *   list.<list id>.<entry id>=<title id> <asset id> [<name>=<string> | <name>=int:<integer>]...
 *     (an asset list entry and its metadata; a list holds its entries in entry id order)
 *   referencedTitles=<title id>,...   (the exported group's referenced titles; may be empty)
 */
package example;

import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.search.TitleSearchResult;
import com.tandbergtv.cms.contentmgmt.titlelist.entities.AssetList;
import com.tandbergtv.cms.contentmgmt.titlelist.entities.AssetListAssetMap;
import com.tandbergtv.cms.contentmgmt.titlelist.entities.AssetListElementMetadata;
import com.tandbergtv.cms.contentmgmt.titlelist.service.IAssetListManager;
import com.tandbergtv.cms.title.search.ITitleSearchService;
import com.tandbergtv.cms.titlefilter.TitleFilter;
import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.Field;
import com.tandbergtv.metadatamanager.util.binder.ECMFBinder;
import com.tandbergtv.neptune.util.InjectionUtil;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class ContentServices {

    private final Map<Long, Title> titles = new TreeMap<Long, Title>();
    private final Map<Long, AssetList> lists = new TreeMap<Long, AssetList>();
    List<Long> referencedTitles;

    /** Reads the properties file and registers the services. */
    public static ContentServices load(File file) throws Exception {
        Properties p = new Properties();
        try (Reader in = new FileReader(file)) {
            p.load(in);
        }
        ContentServices cs = new ContentServices();
        for (String k : p.stringPropertyNames()) {
            String[] key = k.split("\\.");
            if (key[0].equals("title")) {
                File doc = new File(file.getParentFile(), p.getProperty(k).trim());
                Asset root = new ECMFBinder().bind(HostExample.parse(doc.getPath())).get(0);
                cs.titles.put(Long.valueOf(key[1]), new Title(Long.parseLong(key[1]), root));
            }
        }
        for (String k : p.stringPropertyNames()) {
            String[] key = k.split("\\.");
            if (key[0].equals("list")) {
                String[] words = p.getProperty(k).trim().split("\\s+");
                long listId = Long.parseLong(key[1]);
                cs.lists.putIfAbsent(listId, new AssetList(listId));
                AssetListAssetMap entry = new AssetListAssetMap(Long.parseLong(key[2]),
                        cs.titles.get(Long.valueOf(words[0])), Long.parseLong(words[1]));
                for (int i = 2; i < words.length; i++) {
                    String[] nv = words[i].split("=", 2);
                    boolean integer = nv[1].startsWith("int:");
                    entry.addAssetListElementMetadata(new AssetListElementMetadata(nv[0], integer ? null : nv[1],
                            integer ? Long.valueOf(nv[1].substring(4)) : null));
                }
                cs.lists.get(listId).getAssetsMap().add(entry);
            } else if (key[0].equals("referencedTitles")) {
                cs.referencedTitles = new ArrayList<Long>();
                for (String id : p.getProperty(k).split(",")) {
                    if (!id.trim().isEmpty()) {
                        cs.referencedTitles.add(Long.valueOf(id.trim()));
                    }
                }
            }
        }
        for (AssetList l : cs.lists.values()) {
            l.getAssetsMap().sort(Comparator.comparingLong(AssetListAssetMap::getId));
        }
        InjectionUtil.register("cms/AssetListManager/local", (IAssetListManager) cs.lists::get);
        InjectionUtil.register("cms/TitleManagerProxy/local", (ITitleManager) cs.titles::get);
        InjectionUtil.register("cms/TitleSearchServiceProxy/local", (ITitleSearchService) cs::search);
        return cs;
    }

    /**
     * The titles the filter's criterion (title id IN / EQ values) matches, in id order, paged; per
     * title the values of each column's xpath in its asset of the column's asset path's last type.
     */
    private TitleSearchResult search(TitleFilter filter, List<SearchColumn> sortColumns, List<SearchColumn> columns) {
        PredicateRightValue c = filter.getRootNode().getCondition();
        if (!c.getField().equals("id")) {
            throw new UnsupportedOperationException("Only title id criteria are served: " + c);
        }
        TitleSearchResult result = new TitleSearchResult();
        for (Title t : titles.values()) {
            if (c.getValues().contains(String.valueOf(t.getId())) == c.isNegated()) {
                continue;
            }
            List<List<String>> values = new ArrayList<List<String>>();
            for (SearchColumn col : columns) {
                String type = col.getAssetPath().substring(col.getAssetPath().lastIndexOf('/') + 1).toUpperCase();
                List<String> v = new ArrayList<String>();
                for (Asset a : t.getAssets(type)) {
                    for (Field f : a.getFields(col.getXpath())) {
                        v.add(f.getValue());
                    }
                }
                values.add(v);
            }
            result.getRows().add(new TitleSearchResult.SearchRow(t.getId(), values));
        }
        PagingInfo page = filter.getPageInfo();
        if (page != null) {
            List<TitleSearchResult.SearchRow> rows = new ArrayList<TitleSearchResult.SearchRow>(result.getRows());
            result.getRows().clear();
            result.getRows().addAll(rows.subList(Math.min(page.getStart(), rows.size()),
                    Math.min(page.getStart() + page.getSize(), rows.size())));
        }
        return result;
    }
}
