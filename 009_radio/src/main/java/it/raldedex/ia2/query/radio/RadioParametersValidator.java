/*
 * Checks the radio search parameters, one key at a time, as dates or as doubles. Keys are grouped
 * by tab prefix, simple, vlbi, sd and pulsar, and most fields come as a _min and _max pair.
 */
package it.raldedex.ia2.query.radio;

import it.raldedex.ia2.query.validator.BaseParametersValidator;

import java.util.Map;

public class RadioParametersValidator extends BaseParametersValidator {

    public RadioParametersValidator(Map<String, Object> params) {
        super(params);
    }

    @Override
    protected void validateSpecificParameters() {
        validateDate("simple_date_obs_min");
        validateDate("simple_date_obs_max");
        // Frequency is checked as one pair across two fields, the _min key of min_freq and the
        // _max key of max_freq, the same pattern the vlbi and sd keys follow.
        validateDouble("simple_min_freq_min");
        validateDouble("simple_max_freq_max");
        
        validateDate("vlbi_dateobs_min");
        validateDate("vlbi_dateobs_max");
        validateDouble("vlbi_min_freq_min");
        validateDouble("vlbi_max_freq_max");
        validateDouble("vlbi_bandwid_min");
        validateDouble("vlbi_bandwid_max");
        validateDouble("vlbi_ontime_min");
        validateDouble("vlbi_ontime_max");
        validateDouble("vlbi_ch_resol_min");
        validateDouble("vlbi_ch_resol_max");

        validateDate("sd_dateobs_min");
        validateDate("sd_dateobs_max");
        validateDouble("sd_min_freq_min");
        validateDouble("sd_max_freq_max");
        validateDouble("sd_exptime_min");
        validateDouble("sd_exptime_max");
        validateDouble("sd_lst_min");
        validateDouble("sd_lst_max");
        validateDouble("sd_bandwid_min");
        validateDouble("sd_bandwid_max");
        validateDouble("sd_freqres_min");
        validateDouble("sd_freqres_max");

        // Pulsar dates use date_obs like the simple tab, while vlbi and sd spell it dateobs.
        validateDate("pulsar_date_obs_min");
        validateDate("pulsar_date_obs_max");
        validateDouble("pulsar_chan_bw_min");
        validateDouble("pulsar_chan_bw_max");
        validateDouble("pulsar_tbin_min");
        validateDouble("pulsar_tbin_max");
        validateDouble("pulsar_obsbw_min");
        validateDouble("pulsar_obsbw_max");
    }

}
