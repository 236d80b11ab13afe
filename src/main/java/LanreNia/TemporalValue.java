package LanreNia;

import java.time.DateTimeException;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.util.Locale;

/**
 * A date and time with its UTC offset, read from ISO-8601 text and written with the formatter's
 * patterns.
 */
public class TemporalValue {

    // A date, a time of day, or both joined by 'T', each part optional, with an optional fraction
    // and offset. What is left out reads as 1970-01-01, midnight and UTC.
    private static final DateTimeFormatter ISO = new DateTimeFormatterBuilder()
            .optionalStart().append(DateTimeFormatter.ISO_LOCAL_DATE).optionalEnd()
            .optionalStart().appendLiteral('T').optionalEnd()
            .optionalStart().append(DateTimeFormatter.ISO_LOCAL_TIME).optionalEnd()
            .optionalStart().appendOffsetId().optionalEnd()
            .parseDefaulting(ChronoField.YEAR, 1970)
            .parseDefaulting(ChronoField.MONTH_OF_YEAR, 1)
            .parseDefaulting(ChronoField.DAY_OF_MONTH, 1)
            .parseDefaulting(ChronoField.HOUR_OF_DAY, 0)
            .parseDefaulting(ChronoField.OFFSET_SECONDS, 0)
            .toFormatter(Locale.ROOT);

    private OffsetDateTime value;

    public static TemporalValue create() {
        return new TemporalValue();
    }

    public TemporalValue parse(String text) {
        return parse(text, false);
    }

    /**
     * Reads the ISO-8601 text; with dateOnly set, the value is that date at midnight.
     */
    public TemporalValue parse(String text, boolean dateOnly) {
        value = OffsetDateTime.parse(text, ISO);
        if (dateOnly) {
            value = value.truncatedTo(ChronoUnit.DAYS);
        }
        return this;
    }

    /**
     * Returns the same instant at offset zero.
     */
    public TemporalValue toUtc() {
        TemporalValue utc = new TemporalValue();
        utc.value = value.withOffsetSameInstant(ZoneOffset.UTC);
        return utc;
    }

    public long getTimeInMillis() {
        return value.toInstant().toEpochMilli();
    }

    public String format(String pattern) {
        return format(pattern, false);
    }

    public String format(String pattern, boolean forUriPath) {
        return format(pattern, forUriPath, false, Locale.ROOT, null);
    }

    /**
     * Writes the value in the locale. With useFallback set, the fallback pattern is used where
     * the pattern is empty or cannot be applied. forUriPath percent-encodes the result.
     */
    public String format(String pattern, boolean forUriPath, boolean useFallback, Locale locale,
            String fallbackPattern) {
        if (useFallback && StringUtils.isNullOrEmpty(pattern)) {
            pattern = fallbackPattern;
        }
        String result;
        try {
            result = formatPattern(pattern, locale);
        } catch (IllegalArgumentException | DateTimeException e) {
            if (!useFallback) {
                throw e;
            }
            result = formatPattern(fallbackPattern, locale);
        }
        return forUriPath ? StringUtils.urlEncode(result) : result;
    }

    /**
     * The patterns write fff for milliseconds and zzz for the offset as +hh:mm; the other letters
     * and quoted literals are those of java.time.
     */
    private String formatPattern(String pattern, Locale locale) {
        StringBuilder javaPattern = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            quoted ^= (c == '\'');
            if (!quoted && pattern.startsWith("fff", i)) {
                javaPattern.append("SSS");
                i += 2;
            } else if (!quoted && pattern.startsWith("zzz", i)) {
                javaPattern.append("xxx");
                i += 2;
            } else {
                javaPattern.append(c);
            }
        }
        return DateTimeFormatter.ofPattern(javaPattern.toString(), locale).format(value);
    }
}
