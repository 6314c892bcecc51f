/*
 * Runs one search against a TAP service the way a portal would. The TNG query factory validates
 * and then modifies a search form, and the form's keys are stripped of their table prefix. A list
 * query builder and a count query builder then feed the executor, whose rows and total count are
 * printed. Last, the files list is written into a byte buffer and printed as UTF-8 text.
 */
package it.raldedex.ia2.example;

import it.raldedex.ia2.query.QueryLibFactory;
import it.raldedex.ia2.query.conf.PortalConfig;
import it.raldedex.ia2.query.executor.DefaultQueryExecutor;
import it.raldedex.ia2.query.executor.FilesListQueryExecutor;
import it.raldedex.ia2.query.result.QueryResult;
import it.raldedex.ia2.query.result.RowFormat;
import it.raldedex.ia2.query.tng.TNGQueryLibFactory;
import it.raldedex.ia2.tapclient.TAPClient;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * The caller's part, as a portal does it: a search on the TNG archive.
 * Usage: TNGSearchExample TAP_SERVICE_URL
 */
public class TNGSearchExample {

    public static void main(String[] args) {
        PortalConfig portalConfig = new PortalConfig();
        // args[0] is the service URL; with no argument this throws ArrayIndexOutOfBoundsException.
        portalConfig.setTapServiceURL(args[0]);
        portalConfig.setQueryBuildersFactory(new TNGQueryLibFactory());
        portalConfig.setRowFormat(RowFormat.SIMPLE);
        QueryLibFactory factory = portalConfig.getQueryBuildersFactory();

        // the search form, with its fields named <tab>_<field>
        Map<String, Object> form = new HashMap<>();
        form.put("main_INSTRUMENT", "HARPN");
        form.put("main_EXPTIME_min", "100");
        form.put("main_AIRMASS_sel", true);

        // Validation comes before the modifier; on any error each field's message is printed and
        // no query runs.
        Optional<Map<String, String>> errors = factory.getParametersValidator(form).validateParameters();
        if (errors.isPresent()) {
            errors.get().forEach((field, error) -> System.out.println(field + ": " + error));
            return;
        }
        factory.getParametersModifier().accept(form);

        // the builders take the values under <field>
        Map<String, Object> params = new HashMap<>();
        // The text up to the first underscore is dropped, so main_EXPTIME_min becomes EXPTIME_min;
        // a key with no underscore is kept whole, as indexOf gives -1.
        form.forEach((key, value) -> params.put(key.substring(key.indexOf('_') + 1), value));
        // The table prefix dropped above is passed on as the tab value.
        params.put("tab", "main");

        TAPClient tapClient = new TAPClient(portalConfig.getTapServiceURL(), false);
        QueryResult result = new DefaultQueryExecutor(portalConfig, tapClient, factory.getListQueryBuilder(params),
                factory.getCountQueryBuilder(params), factory.getQueryResultBuilderProvider()).execute();
        System.out.println(String.join(" | ", result.getColumns()));
        for (var row : result.getRows()) {
            System.out.println(row.stream().map(String::valueOf).collect(Collectors.joining(" | ")));
        }
        System.out.println("Total count: " + result.getTotalCount());

        ByteArrayOutputStream filesList = new ByteArrayOutputStream();
        new FilesListQueryExecutor(portalConfig, tapClient, factory.getFilesListQueryBuilder(params)).execute(filesList);
        System.out.print("Files:\n" + filesList.toString(StandardCharsets.UTF_8));
    }

}
