/*
 * Builds the SQL that lists radio files for the selected tab, one clause at a time through the
 * inherited append helpers. On the pulsar tab it pages, filters and sorts the rows of one table
 * directly. On every other tab an inner query picks one page of distinct file names, applying
 * filters, joins, paging and per-file sort keys, and the outer query joins that page back to the
 * file tables to fetch every row of those files. The outer ORDER BY reuses the sort keys computed
 * inside, so each file's rows stay together.
 */
package it.raldedex.ia2.query.radio;

import it.raldedex.ia2.query.SortInfo;
import it.raldedex.ia2.query.builder.ListQueryBuilder;
import it.raldedex.ia2.query.builder.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class RadioListQueryBuilder extends RadioQueryBuilder implements ListQueryBuilder {

    public RadioListQueryBuilder(Map<String, Object> params) {
        super(params);
    }

    /**
     * Clauses are emitted in SQL order, so SELECT comes first and appendSort last; the builder is
     * returned for chaining. On non-pulsar tabs filtering and paging are applied only inside
     * fi_inner.
     */
    @Override
    public QueryBuilder buildQuery() {
        append("SELECT");
        switch (getTab()) {
            case PULSAR:
                // Here paging limits rows of pulsar.pulsar itself, not files.
                appendTopAndOffset();
                appendSelectList();
                append("FROM pulsar.pulsar");
                appendWhere();
                break;
            default:
                appendSelectList();
                append("FROM (");
                // The inner query yields one row per file, so its TOP and offset count files, not
                // the joined rows the outer query returns.
                appendInnerQuery();
                append(") AS fi_inner");
                if (getTab() == Tab.SIMPLE) {
                    // SIMPLE joins back to "all".radio by file name; the other tabs to
                    // radio.file_info, which the select list refers to as fi.
                    append("JOIN \"all\".radio a ON fi_inner.file_name = a.file_name");
                } else {
                    append("JOIN radio.file_info fi ON fi_inner.file_name = fi.file_name");
                }
                appendJoins();
        }
        appendSort();

        return this;
    }

    /**
     * Builds the page of file names, one row per file plus one aggregate column per sort key so
     * files can be ordered before paging. Its aliases are read again by appendSort as fi_inner
     * columns.
     */
    private void appendInnerQuery() {
        append("SELECT DISTINCT");
        appendTopAndOffset();

        List<String> columns = new ArrayList<>();
        if (getTab() == Tab.SIMPLE) {
            columns.add("file_name");
        } else {
            columns.add("fi.file_name AS file_name");
        }

        // Declared outside the lambda so the ORDER BY below sees the same list; it stays null
        // without a sort parameter, which leads to file_name ASC.
        List<SortInfo> sortInfos = null;
        if (has("sort") && (sortInfos = get("sort", List.class)) != null && !sortInfos.isEmpty()) {
            sortInfos.forEach(s -> {
                if (!"file_name".equals(s.getColumnName())) {
                    // one row a file: the first of its values in the order asked
                    String aggregate = SortInfo.DESC.equals(s.getSort()) ? "MAX" : "MIN";
                    // A VLBI sort on program DESC adds "MAX(df.projid) AS program";
                    // frequency_setup ASC adds "MIN(ad.min_freq) AS min_freq". A file_name key
                    // needs no aggregate because it is the grouping column.
                    columns.add(String.format("%s(%s) AS %s", aggregate, getSortColumnSelection(s), getSortAlias(s)));
                }
            });
        }

        appendList(columns, ", ");
        if (getTab() == Tab.SIMPLE) {
            append("FROM \"all\".radio a");
        } else {
            append("FROM radio.file_info fi");
            appendJoins();
        }
        appendWhere();
        // Grouping is needed only once an aggregate was added; with file_name alone DISTINCT
        // already gives one row per file.
        if (columns.size() > 1) {
            append(getTab() == Tab.SIMPLE ? "GROUP BY file_name" : "GROUP BY fi.file_name");
        }
        // Always ordered, so pages follow a fixed order; keys use the aggregate aliases, e.g.
        // "program DESC".
        append("ORDER BY");
        if (sortInfos != null && !sortInfos.isEmpty()) {
            appendList(sortInfos.stream().map(this::getSortExpression).collect(Collectors.toList()), ", ");
        } else {
            append("file_name ASC");
        }
    }

    /**
     * Alias plus direction, e.g. frequency_setup DESC gives "min_freq DESC"; shared by the inner
     * ORDER BY and appendSort.
     */
    private String getSortExpression(SortInfo sortInfo) {
        return String.format("%s %s", getSortAlias(sortInfo), sortInfo.getSort());
    }

    // frequency_setup is sorted by the minimum frequency
    private String getSortAlias(SortInfo sortInfo) {
        return "frequency_setup".equals(sortInfo.getColumnName()) ? "min_freq" : sortInfo.getColumnName();
    }

    /**
     * Picks the expression an aggregate wraps: table-qualified on non-SIMPLE tabs for policy,
     * program and frequency_setup, s.file_name for schedule_name on every tab, and the bare column
     * name otherwise.
     */
    private String getSortColumnSelection(SortInfo sortInfo) {
        switch (sortInfo.getColumnName()) {
            case "policy":
                if (getTab() != Tab.SIMPLE) {
                    return "fi.policy";
                }
                break;
            case "program":
                if (getTab() != Tab.SIMPLE) {
                    return "df.projid";
                }
                break;
            case "schedule_name":
                return "s.file_name";
            case "frequency_setup":
                if (getTab() != Tab.SIMPLE) {
                    return "ad.min_freq";
                }
                return "min_freq";
            default:
                break;
        }
        return sortInfo.getColumnName();
    }

    /**
     * Registers the output columns for the tab under aliases such as program for projid; ra, dec
     * and frequency columns are added only when their _sel flag is set.
     */
    @Override
    protected void appendSelectList() {
        if (getTab() == Tab.PULSAR) {
            addToSelect("file_name");
            addToSelect("url", "file_url");
            addToSelect("policy", "policy");
            addToSelect("projid", "program");
            if (getBool("ra_sel")) {
                addToSelect("RA_C", "ra_char");
            }

            if (getBool("dec_sel")) {
                addToSelect("DEC_C", "dec_char");
            }

            if (getBool("freq_sel")) {
                addToSelect("obsfreq", "freq");
            }

            conditionalAddToSelect("telescope");
            conditionalAddToSelect("obs_mode");
            conditionalAddToSelect("backend");
            conditionalAddToSelect("observer");
            conditionalAddToSelect("date_obs");
            conditionalAddToSelect("nbits");
            conditionalAddToSelect("npol");
            conditionalAddToSelect("tbin");
            conditionalAddToSelect("obsbw");
            conditionalAddToSelect("abs(chan_bw)", "chan_bw");
        } else {
            if (getTab() == Tab.SIMPLE) {
                addToSelect("a.file_name", "file_name");
                addToSelect("a.file_url", "file_url");
                addToSelect("a.type", "type");
                addToSelect("a.policy", "policy");
                addToSelect("a.program", "program");
                if (getBool("ra_sel")) {
                    addToSelect("a.ra_char", "ra_char");
                }
                if (getBool("dec_sel")) {
                    addToSelect("a.dec_char", "dec_char");
                }
                conditionalAddToSelect("a.date_obs", "date_obs");
                if (getBool("freq_sel")) {
                    addToSelect("a.min_freq", "min_freq");
                    addToSelect("a.max_freq", "max_freq");
                }
            } else {
                addToSelect("fi.file_name", "file_name");
                addToSelect("fi.file_url", "file_url");
                addToSelect("fi.policy", "policy");
                addToSelect("df.projid", "program");
                if (getBool("ra_sel")) {
                    addToSelect("df.ra_char", "ra_char");
                }

                if (getBool("dec_sel")) {
                    addToSelect("df.dec_char", "dec_char");
                }

                conditionalAddToSelect("df.dateobs", "dateobs");

                if (getBool("freq_sel")) {
                    addToSelect("ad.min_freq", "min_freq");
                    addToSelect("ad.max_freq", "max_freq");
                }
            }

            switch (getTab()) {
                case VLBI:
                    appendVLBISelectList();
                    break;
                case SD:
                    appendSDSelectList();
                    break;
            }
        }

        super.appendSelectList();
    }

    private void appendVLBISelectList() {
        addToSelect("df.object", "object");
        conditionalAddToSelect("df.piname", "piname");
        conditionalAddToSelect("df.telescop", "telescop");
        conditionalAddToSelect("df.exptime", "exptime");
        conditionalAddToSelect("df.antennas", "antennas");
        conditionalAddToSelect("df.rate", "rate");
        conditionalAddToSelect("df.channels_vlbi", "channels");
        conditionalAddToSelect("df.ch_resol", "ch_resol");
        conditionalAddToSelect("df.ontime", "ontime");
        conditionalAddToSelect("ad.bandwid", "bandwid");
    }

    private void appendSDSelectList() {
        addToSelect("df.object", "object");
        conditionalAddToSelect("df.telescop", "telescop");
        conditionalAddToSelect("fe.frontend", "frontend");
        conditionalAddToSelect("fe.backend", "backend");
        conditionalAddToSelect("ad.bandwid", "bandwid");
        conditionalAddToSelect("df.equinox", "equinox");
        conditionalAddToSelect("df.exptime", "exptime");
        conditionalAddToSelect("df.lst", "lst");
        conditionalAddToSelect("df.scantype", "scantype");
        conditionalAddToSelect("df.scanmode", "scanmode");
        conditionalAddToSelect("df.scangeom", "scangeom");
        conditionalAddToSelect("ss.usrframe", "usrframe");
        conditionalAddToSelect("df.scanxvel", "scanxvel");
        conditionalAddToSelect("fe.swtchmod", "swtchmod");
        conditionalAddToSelect("ad.freqres", "freqres");
        conditionalAddToSelect("ad.restfreq", "restfreq");
        conditionalAddToSelect("ad.freq_bin", "freq_bin");
        // polatype is added whenever any frequency-related flag is set, not through its own flag.
        if (hasFrequencySupportPopUp()) {
            addToSelect("ad.polatype", "polatype"); // Needed by the frequency support popup
        }
        conditionalAddToSelect("df.wobused", "wobused");
        conditionalAddToSelect("df.obsid", "obsid");
        conditionalAddToSelect("df.creator", "creator");
        conditionalAddToSelect("df.fitsver", "fitsver");
        addToSelect("s.file_name", "schedule_name");
        addToSelect("s.file_url", "schedule_url");
    }
    
    private boolean hasFrequencySupportPopUp() {
        return getBool("freq_sel") || getBool("bandwid_sel") ||  getBool("freq_bin_sel") || 
               getBool("freqres_sel") || getBool("restfreq_sel");
    }

    /**
     * On the pulsar tab ORDER BY is written only for a non-empty sort list.
     */
    protected void appendSort() {
        if (getTab() == Tab.PULSAR) {
            List<SortInfo> sortInfos;
            if (has("sort") && (sortInfos = get("sort", List.class)) != null && !sortInfos.isEmpty()) {
                List<String> sorts = sortInfos.stream().map(this::getSortExpression).collect(Collectors.toList());
                append("ORDER BY");
                appendList(sorts, ", ");
            }
        } else {
            append("ORDER BY");
            String fileNameSort = "ASC";
            List<SortInfo> sortInfos;
            // An empty list still gives "ORDER BY file_name ASC". Sorts program DESC, file_name
            // DESC, policy ASC give "ORDER BY fi_inner.program DESC, file_name DESC"; policy is
            // dropped because all rows of one file share the same fi_inner values and file name,
            // so keys after file_name cannot change the order.
            if (has("sort") && (sortInfos = get("sort", List.class)) != null) {
                // the files in the order of the inner query, the rows of each file together
                sortInfos.stream().takeWhile(s -> !"file_name".equals(s.getColumnName()))
                        .forEach(s -> append("fi_inner." + getSortExpression(s) + ","));
                // Direction comes from the first file_name key, else ASC, matching the inner
                // query's fallback.
                fileNameSort = sortInfos.stream().filter(s -> "file_name".equals(s.getColumnName()))
                        .findFirst()
                        .map(s -> s.getSort())
                        .orElse("ASC");
            }
            append("file_name " + fileNameSort);
        }
    }

}
