/*
 * Collects string helpers used across the module: null-tolerant checks and comparisons, text
 * normalization for search, number formatting, e-mail and French phone validation, themed HTML
 * building, URL parameter handling and search-term highlighting in spans. The same two regular
 * expressions serve both validation and the automatic linking in addATags. One plain-versus-HTML
 * test, the presence of a closing-tag marker, drives both getFormattedString and isHtml. buildHTML
 * reads theme attributes through ResourceUtil, so it needs a themed Context.
 */
package fr.zenberel.modules.common.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.EditText;

import fr.zenberel.modules.common.R;
import fr.zenberel.modules.common.config.ClientConfig;
import fr.zenberel.modules.common.language.LanguageHelper;

import java.net.URI;
import java.text.DecimalFormat;
import java.text.Normalizer;
import java.util.Collection;
import java.util.Iterator;
import java.util.regex.Pattern;

import kotlin.text.Regex;

public class StringUtils {
    /**
     * A local part of letters, digits and ._%+-, then one or more dot-terminated domain labels and
     * a top-level part of at least two letters; matches() requires the whole input to fit.
     */
    private static final Pattern PATTERN_MAIL
            = Pattern.compile("[A-Z0-9a-z._%+-]+@(?:[A-Za-z0-9-]+\\.)+[A-Za-z]{2,}");

    /**
     * A leading 0 or +33, a digit 1-9, then four pairs of digits each optionally preceded by a
     * dash, dot or space: 01 23 45 67 89 and +33612345678 both match.
     */
    private static final Pattern PATTERN_FRENCH_PHONE
            = Pattern.compile("(0|\\+33)[1-9]([-. ]?[0-9]{2}){4}");

    /**
     * Groups thousands and shows no fraction digits; the grouping separator follows the default
     * locale.
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,###");

    public static String diacriticsFormat(final String input) {
        // NFD splits accented letters into a base letter plus a combining mark, and the marks are
        // then removed, so é becomes e; input must not be null.
        return Normalizer.normalize(input, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    public static String standardize(final String input) {
        if (input == null)
            return null;

        // Trims and collapses runs of whitespace or hyphens to one space before stripping accents
        // and lowercasing, so a padded Saint-Étienne becomes saint etienne.
        return StringUtils.diacriticsFormat(input.trim().replaceAll("[\\s\\-]+", " ")).toLowerCase();
    }

    public static boolean hasLength(String string) {
        if (string == null) {
            return false;
        }

        final String cleanString = string.trim();
        // After trimming, the literal text null in any case and a lone <br/> also count as having
        // no length.
        return cleanString.length() > 0 && !cleanString.equalsIgnoreCase("null") && !cleanString.equalsIgnoreCase("<br/>");
    }

    public static boolean isEmpty(EditText editText) {
        // There is no trimming here, so an EditText holding only spaces is not empty.
        return editText == null || (editText.getText().length() == 0);
    }  
    
    public static boolean isEmpty(String string) {
        return string == null || string.isEmpty();
    }
    
    public static String trim(String string) {
        return string == null ? null : string.trim();
    }
    
    public static boolean isValidMail(String mail) {
        if (mail == null) {
            return false;
        }

        return PATTERN_MAIL.matcher(mail).matches();
    }

    public static boolean isValidFrenchPhone(String tel) {
        if (tel == null) {
            return false;
        }

        return PATTERN_FRENCH_PHONE.matcher(tel).matches();
    }

    public static String collectionToCommaDelimitedString(final Collection<?> coll) {
        return collectionToDelimitedString(coll, ", ");
    }

    public static String collectionToDelimitedString(final Collection<?> coll, final String delim) {
        return collectionToDelimitedString(coll, delim, -1);
    }

    /**
     * A null collection gives an empty string. An nbMax of -1 joins everything, and a positive
     * nbMax stops after that many items, so [a, b, c] with a comma delimiter and 2 gives a, b. Any
     * other value at or below 0 still appends the first item before the counter check, giving just
     * a.
     */
    public static String collectionToDelimitedString(final Collection<?> coll, final String delim, final int nbMax) {
        final StringBuilder sb = new StringBuilder();
        int counter = 0;

        if (coll != null) {
            final Iterator<?> it = coll.iterator();

            while (it.hasNext()) {
                sb.append(it.next());

                // -1 means all values
                if (nbMax != -1) {
                    counter++;

                    if (counter >= nbMax) {
                        break;
                    } else {
                        // The delimiter is written only when another item will follow, so no
                        // trailing delimiter appears.
                        if (it.hasNext()) {
                            sb.append(delim);
                        }
                    }
                } else {
                    if (it.hasNext()) {
                        sb.append(delim);
                    }
                }
            }
        }

        return sb.toString();
    }


    public static String formatNumber(final String value) {
        // Throws NumberFormatException when value is not a number; 1234567.8 is rounded to
        // 1,234,568 in an English locale.
        final double numberToFormat = Double.parseDouble(value);

        return DECIMAL_FORMAT.format(numberToFormat);
    }

    public static String toUpperCaseFirstLetter(final String str) {
        String result = str;

        // Strings shorter than two characters come back unchanged, so a stays lowercase.
        if (str != null && str.length() >= 2) {
            result = str.substring(0, 1).toUpperCase() + str.substring(1);
        }

        return result;
    }

    public static String start(final String str, final int limit) {
        String start = null;

        // A null input or a negative limit gives null; a limit beyond the length returns the whole
        // string.
        if (str != null && limit >= 0) {
            start = str.substring(0, Math.min(limit, str.length()));
        }

        return start;
    }

    public static boolean equals(final String str1, final String str2) {
        // Case-sensitive, and two nulls are equal; compare below ignores case instead.
        return (str1 == null && str2 == null) || (str1 != null && str1.equals(str2));
    }

    public static int compare(final String str1, final String str2) {
        int result = 0;

        // Null sorts before any string and two nulls are equal; non-null values compare ignoring
        // case.
        if (str1 == null) {
            result = (str2 == null ? 0 : -1);
        } else {
            if (str2 == null) {
                result = 1;
            } else {
                result = str1.compareToIgnoreCase(str2);
            }
        }

        return result;
    }

    public static String buildHTML(final Context context, String content, final float sizeDelta) {
        final String contentColor = ColorUtils.toHexString(ResourceUtil.getColor(context, R.attr.zenberel_style_content_color));
        final String contentTitleColor = ColorUtils.toHexString(ResourceUtil.getColor(context, R.attr.zenberel_style_content_title_color));
        final String primaryColor = ColorUtils.toHexString(ResourceUtil.getColor(context, R.attr.zenberel_color_primary));
        final float fontScale = context.getResources().getDisplayMetrics().density;
        // Dimension attributes come back in device pixels, so dividing by density gives CSS pixels
        // before sizeDelta is added: 32 pixels at density 2 with a delta of 2 gives 18.
        final int contentSize = Math.round(ResourceUtil.getDimension(context, R.attr.zenberel_style_content_size) / fontScale + sizeDelta);
        final int contentTitleSize = Math.round(ResourceUtil.getDimension(context, R.attr.zenberel_style_content_title_size) / fontScale + sizeDelta);
        // The font resource entry names are used as CSS font-family names.
        final String contentTitleFont = context.getResources().getResourceEntryName(ResourceUtil.getResourceId(context, R.attr.zenberel_style_content_title_font));
        final String contentFont = context.getResources().getResourceEntryName(ResourceUtil.getResourceId(context, R.attr.zenberel_style_content_font));
        final int contentStyleValue = ResourceUtil.getInt(context, R.attr.zenberel_style_content_style);
        // The style attribute is read as flags: odd values mean bold and values above 1 mean
        // italic, so 3 gives bold italic and 2 gives italic only; titles use only the italic part
        // and are always bold.
        final String contentWeight = (contentStyleValue % 2 == 1) ? "bold" : "normal";
        final String contentStyle = (contentStyleValue > 1) ? "italic" : "normal";
        final String contentTitleStyle = (ResourceUtil.getInt(context, R.attr.zenberel_style_content_title_style) > 1) ? "italic" : "normal";

        String linkStyle = "";
        if (ClientConfig.getInstance().kiosk) {
            // In kiosk mode links are still rendered but cannot be clicked.
            linkStyle = "a {pointer-events: none;cursor: default;}";
        }


        // h1 and h2 are raised 4 and 2 pixels above the title size. The content goes through
        // getFormattedString and then addATags, so plain text gets its line breaks before e-mails
        // and phone numbers are linked.
        content = "<html><head><style type=\"text/css\">" +
                "@font-face {font-family: \"police1\";src: url('font/police1.otf');}" +
                "@font-face {font-family: \"police2\";src: url('font/police1.otf');}" +
                "body { margin: 0; padding:0; }" +
                "html, body, td, th, p, div {" +
                "font-family: \"" + contentFont + "\";" +
                "font-size: " + contentSize + "px;" +
                "color: " + contentColor + ";" +
                "font-weight: " + contentWeight + ";" +
                "font-style: " + contentStyle + ";" +
                "}" +
                "img {max-width: 100%;height: auto;}" +
                "h1, h2, h3, h4, h5, h6 {" +
                "font-family: \"" + contentTitleFont + "\";" +
                "font-size: " + contentTitleSize + "px;" +
                "color: " + contentTitleColor + ";" +
                "font-weight: bold;" +
                "font-style: " + contentTitleStyle + ";" +
                "}" +
                "h1 {font-size: " + (contentTitleSize + 4) + "px;}" +
                "h2 {font-size: " + (contentTitleSize + 2) + "px;}" +
                "a {color: #33b5e5}" +
                "table {width: 100%}" +
                "*.today, .today * {color: " + primaryColor + ";font-weight: bold;}" +
                linkStyle +
                "</style></head><body>" + addATags(StringUtils.getFormattedString(content)) + "</body></html>";

        return content;
    }

    public static String getFormattedString(final String content) {
        String cleanedContent = content;

        // Text without a closing-tag marker is treated as plain. CRLF is replaced first so that it
        // yields one <br/>, not two. Null becomes an empty string.
        if ((content != null) && !(content.contains("</"))) {
            cleanedContent = content.replace("\r\n", "<br/>").replace("\n", "<br/>");
        }

        return (cleanedContent != null ? cleanedContent : "");
    }

    public static String addATags(final String content) {
        // The first alternative matches whole existing anchors and returns them untouched, so only
        // addresses outside anchors are wrapped in mailto links.
        final String newContent = new Regex("<a.*?</a>|(" + PATTERN_MAIL.toString() + ")")
                .replace(content, (match) -> {
                    if (match.getValue().startsWith("<a")) {
                        return match.getValue();
                    } else {
                        return String.format("<a href=\"mailto:%s\">%s</a>", match.getValue(), match.getValue());
                    }
                });

        // The phone pass runs on the result of the mail pass, so the mailto anchors it just
        // created are skipped the same way.
        return new Regex("<a.*?</a>|(" + PATTERN_FRENCH_PHONE.toString() + ")")
                .replace(newContent, (match) -> {
                    if (match.getValue().startsWith("<a")) {
                        return match.getValue();
                    } else {
                        return String.format("<a href=\"tel:%s\">%s</a>", match.getValue(), match.getValue());
                    }
                });
    }

    public static String getTransformedUri(final String uri) {
        String finalUri = uri;

        // Only URLs containing the configured root URL get the lang and platform parameters.
        if (finalUri != null && finalUri.contains(ClientConfig.getInstance().rootUrl)) {
            finalUri = addParam(finalUri, "lang", LanguageHelper.getLanguageISO2Value());

            finalUri = addParam(finalUri, "platform", "ANDROID");
        }

        return finalUri;
    }

    private static String addParam(final String uri, final String param, final String value) {
        String finalUri;

        // If param is already present
        if (uri.toLowerCase().contains(param.toLowerCase() + "=")) {
            finalUri = uri;
        } else {
            finalUri = uri + (uri.contains("?") ? "&" : "?") + param + "=" + value;
        }

        return finalUri;
    }

    public static SpannableStringBuilder selectText(final Context context, final String input, final String txt) {
        SpannableStringBuilder result;

        if (input == null) {
            result = null;
        } else {
            result = selectText(context, new SpannableStringBuilder(input), txt);
        }

        return result;
    }

    /**
     * Marks every case-insensitive occurrence of txt in bold with the primary theme color,
     * modifying and returning the given builder; a null or empty txt leaves it unchanged.
     */
    public static SpannableStringBuilder selectText(final Context context, final SpannableStringBuilder input, final String txt) {
        SpannableStringBuilder result;

        if (input == null) {
            result = null;
        } else {
            result = input;

            final String inputStr = input.toString();

            if (txt != null) {
                // Case-insensitive search
                final String searchStrLowerCase = txt.toLowerCase();
                final String lower = inputStr.toLowerCase();
                final int searchStrLength = searchStrLowerCase.length();
                int searchStart;

                if (searchStrLength > 0) {
                    searchStart = lower.indexOf(searchStrLowerCase);

                    while (searchStart >= 0) {
                        input.setSpan(new StyleSpan(Typeface.BOLD), searchStart, searchStart + searchStrLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        input.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(context, R.attr.zenberel_color_primary)), searchStart, searchStart + searchStrLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // Searching resumes after the match, so occurrences never overlap: aaa
                        // searched for aa gets one span over the first two characters.
                        searchStart = lower.indexOf(searchStrLowerCase, searchStart + searchStrLength);
                    }
                }
            }
        }

        return result;
    }

    public static Spanned fromHtml(String html) {
        if (html == null) {
            return new SpannedString("");
        } else {

            // From Android N the paragraph flag separates blocks with single line breaks, and the
            // image getter returns an empty ShapeDrawable so img tags draw nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Images are replaced by empty drawables
                return Html.fromHtml(html, Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH, new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        return new ShapeDrawable();
                    }
                }, null);
            } else {
                return Html.fromHtml(html);
            }
        }
    }

    public static boolean isHtml(final String str) {
        boolean isHtml = false;

        if (str != null) {
            // Any closing-tag marker counts as HTML, the same test getFormattedString uses.
            isHtml = str.contains("</");
        }

        return isHtml;
    }

    public static boolean contains(final String str, final String part) {
        // Only str is lowercased, so part must already be lowercase to match.
        return str != null && str.toLowerCase().contains(part);
    }

    public static String getMainDomainName(final String str) {
        String result;

        if (str == null) {
            result = null;
        } else {
            try {
                // Keeps the last two host labels, so host a.b.co.uk gives co.uk. A single-label
                // host, a missing host or an unparsable URI gives null.
                final String[] matches = (new URI(str)).getHost().split("\\.");
                final int length = matches.length;

                result = (length > 1) ? matches[length - 2] + "." + matches[length - 1] : null;
            } catch (Exception e) {
                result = null;
            }
        }

        return result;
    }

    public static String stringOrEmpty(String string) {
        return (string == null) ? "" : string;
    }
}
