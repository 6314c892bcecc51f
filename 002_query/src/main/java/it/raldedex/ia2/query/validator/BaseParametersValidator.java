package it.raldedex.ia2.query.validator;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Validated values are written back into the caller's params map as Date or Double. Errors are
 * kept per key.
 */
public abstract class BaseParametersValidator implements ParametersValidator {

    private static final String RA = "ra";
    private static final String DEC = "dec";

    final private Map<String, Object> params;
    final private Map<String, String> errors = new HashMap<>();

    public BaseParametersValidator(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public final Optional<Map<String, String>> validateParameters() {
        if (params.containsKey(RA)) {
            validateRA((String) params.get(RA));
        }

        if (params.containsKey(DEC)) {
            validateDec((String) params.get(DEC));
        }

        validateSpecificParameters();

        if (errors.isEmpty()) {
            return Optional.empty();
        } else {
            return Optional.of(errors);
        }
    }

    protected abstract void validateSpecificParameters();

    private void validateRA(String value) {
        boolean valid = true;

        // 11:22:33.44
        String[] splitted = value.split(":");
        // String.split drops trailing empty fields, so "11:22:" yields two parts and is rejected.
        if (splitted.length != 3) {
            valid = false;
        } else {
            try {
                int hours = Integer.parseInt(splitted[0]);
                if (hours < 0 || hours > 23) {
                    valid = false;
                }

                int minutes = Integer.parseInt(splitted[1]);
                if (minutes < 0 || minutes > 59) {
                    valid = false;
                }

                double seconds = Double.parseDouble(splitted[2]);
                // Fractional seconds are allowed but must stay below 60: 59.99 passes, 60.0 fails.
                if (seconds < 0 || seconds >= 60) {
                    valid = false;
                }
            } catch (NumberFormatException e) {
                valid = false;
            }
        }

        if (!valid) {
            addError(RA, "Invalid RA format. Should be hh:mm:ss.ss");
        }
    }

    private void validateDec(String value) {
        boolean valid = true;

        // -11:12:13.14
        String[] splitted = value.split(":");
        if (splitted.length != 3) {
            valid = false;
        } else {
            try {
                int deg = Integer.parseInt(splitted[0]);
                if (deg < -90 || deg > 90) {
                    valid = false;
                }

                int minutes = Integer.parseInt(splitted[1]);
                if (minutes < 0 || minutes > 59) {
                    valid = false;
                }

                double seconds = Double.parseDouble(splitted[2]);
                if (seconds < 0 || seconds >= 60) {
                    valid = false;
                }
            } catch (NumberFormatException e) {
                valid = false;
            }
        }

        if (!valid) {
            addError(DEC, "Invalid Dec format. Should be dd:mm:ss.ss");
        }
    }

    protected void validateDate(String key) {
        validateDateUsingFormat(key, "yyyy-MM-dd");
    }

    protected void validateDateTime(String key) {
        validateDateUsingFormat(key, "yyyy-MM-dd HH:mm");
    }

    private void validateDateUsingFormat(String key, String format) {
        if (params.containsKey(key)) {
            Object value = params.get(key);
            if (value instanceof String) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat(format);
                    // Strict parsing rejects "2021-02-30" instead of rolling it over into March.
                    sdf.setLenient(false);
                    ParsePosition position = new ParsePosition(0);
                    Date date = sdf.parse((String) value, position);
                    // This parse overload returns null on failure and may stop early. The index
                    // check rejects trailing text such as "2021-01-01x".
                    if (date == null || position.getIndex() != ((String) value).length()) {
                        throw new ParseException((String) value, position.getErrorIndex());
                    }
                    // Only String values are converted. Other types are left as they are and raise
                    // no error.
                    params.put(key, date);
                } catch (ParseException ex) {
                    addError(key, "Invalid date format. Should be " + format);
                }
            }
        }
    }

    protected void validateDouble(String key) {
        if (params.containsKey(key)) {
            Object value = params.get(key);
            // Integers are widened to Double. Strings like "1e3" or "NaN" also parse.
            if (value instanceof Integer) {
                params.put(key, ((Integer) value).doubleValue());
            } else if (value instanceof String) {
                try {
                    double number = Double.parseDouble((String) value);
                    params.put(key, number);
                } catch (NumberFormatException ex) {
                    addError(key, "Should be a number");
                }
            }
        }
    }

    protected void addError(String key, String error) {
        // A later error for the same key replaces the earlier one.
        errors.put(key, error);
    }

}
