/*
 * Runs an archive's query factory the way a portal does, against a TAP service that the
 * constructor starts from the given SQL scripts and that close stops. The constructor fills a
 * single PortalConfig with the factory, the service URL and the simple row format. Every later
 * call reads that config, so a test that changes it also changes the searches that follow. A form
 * first goes through params; the resulting map then feeds search and filesList, and each of these
 * asks the factory for new builders.
 */
package it.raldedex.ia2.query;

import it.raldedex.ia2.query.builder.ListQueryBuilder;
import it.raldedex.ia2.query.conf.PortalConfig;
import it.raldedex.ia2.query.executor.DefaultQueryExecutor;
import it.raldedex.ia2.query.executor.FilesListQueryExecutor;
import it.raldedex.ia2.query.result.QueryResult;
import it.raldedex.ia2.query.result.RowFormat;
import it.raldedex.ia2.query.util.SelectOrderParser;
import it.raldedex.ia2.stubs.tap.TapStub;
import it.raldedex.ia2.tapclient.TAPClient;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The caller's part in the archives' tests: what a portal does with an
 * archive's QueryLibFactory, against the TAP service stand-in filled with the
 * test's data.
 */
public class Portal implements AutoCloseable {

    private final TapStub tapService;
    private final PortalConfig config = new PortalConfig();

    public Portal(QueryLibFactory factory, String... sqlScripts) throws Exception {
        // The service runs from here until close is called, so each Portal is closed in an
        // @AfterAll method or by try-with-resources.
        tapService = new TapStub(0, sqlScripts);
        config.setQueryBuildersFactory(factory);
        config.setTapServiceURL(tapService.getURL());
        config.setRowFormat(RowFormat.SIMPLE);
    }

    public PortalConfig getConfig() {
        return config;
    }

    public QueryLibFactory getFactory() {
        return config.getQueryBuildersFactory();
    }

    public TAPClient getTapClient() {
        // Each call builds a new client from the URL in the config, so a URL changed there is used
        // by the next search.
        return new TAPClient(config.getTapServiceURL(), false);
    }

    /**
     * Validates the form, whose fields are named &lt;tab&gt;_&lt;field&gt;,
     * applies the factory's modifier, and gives the values of the given tabs
     * under &lt;field&gt;, as the builders take them.
     */
    public Map<String, Object> params(Map<String, Object> form, String... tabs) {
        // The map is copied because the validator replaces valid values in the map it is given.
        // The TNG test shows "100" becoming 100.0 and a date string becoming a Date, which would
        // otherwise change the caller's form.
        Map<String, Object> values = new HashMap<>(form);
        // Any error map stops the call. The message lists field to message, for example "Invalid
        // form: {simple_min_freq_min=Should be a number}" in the radio test.
        getFactory().getParametersValidator(values).validateParameters().ifPresent(errors -> {
            throw new IllegalArgumentException("Invalid form: " + errors);
        });
        // The modifier runs after validation, so it sees converted values, and it works on the
        // prefixed keys before they are split by tab.
        getFactory().getParametersModifier().accept(values);
        Map<String, Object> params = new HashMap<>();
        values.forEach((key, value) -> {
            // Only the first underscore splits the key. With tab "main", "main_DATE_OBS_min"
            // becomes "DATE_OBS_min". "single_night" stays whole because "single" is not a listed
            // tab. A key starting with '_' has separator 0 and keeps its name.
            int separator = key.indexOf('_');
            boolean tabField = separator > 0 && Arrays.asList(tabs).contains(key.substring(0, separator));
            // If a stripped key equals another key in the form, one value overwrites the other,
            // and HashMap iteration order decides which one remains.
            params.put(tabField ? key.substring(separator + 1) : key, value);
        });
        return params;
    }

    /**
     * @return a form of the given keys and values
     */
    public static Map<String, Object> form(Object... keysAndValues) {
        Map<String, Object> form = new HashMap<>();
        // Pairs are read two at a time. An odd count throws ArrayIndexOutOfBoundsException on the
        // last key, a non-String key throws ClassCastException, and a repeated key keeps its last
        // value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return form;
    }

    /**
     * @return the values of a result's column, row by row
     */
    public static List<Object> column(QueryResult result, int index) {
        // For composite results each element of a row is a sub-row list rather than a cell, and an
        // index past a row's size throws IndexOutOfBoundsException.
        return result.getRows().stream().map(row -> row.get(index)).collect(Collectors.toList());
    }

    public QueryResult search(Map<String, Object> params) {
        ListQueryBuilder listQueryBuilder = getFactory().getListQueryBuilder(params);
        // Only the list builder gets the loaded select order, which decides the column order of
        // the rows (see the TNG column test).
        listQueryBuilder.setSelectOrder(SelectOrderParser.load());
        // The list and count builders come from the same params, so the rows and getTotalCount
        // describe one search, and the rows take the shape set in the config's row format.
        return new DefaultQueryExecutor(config, getTapClient(), listQueryBuilder,
                getFactory().getCountQueryBuilder(params), getFactory().getQueryResultBuilderProvider()).execute();
    }

    public List<String> filesList(Map<String, Object> params) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new FilesListQueryExecutor(config, getTapClient(), getFactory().getFilesListQueryBuilder(params)).execute(out);
        // The output holds one file URL per line, decoded as UTF-8. String.lines drops a trailing
        // newline, so the list ends with no empty entry.
        return out.toString(StandardCharsets.UTF_8).lines().collect(Collectors.toList());
    }

    @Override
    public void close() {
        // Without this call the service started in the constructor keeps running after the tests.
        tapService.stop();
    }

}
