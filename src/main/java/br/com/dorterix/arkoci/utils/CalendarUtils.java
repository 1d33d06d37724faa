/*
 * Converts between compact date strings ("yyyyMMdd", optionally followed by "THH:mm:ss"), Calendar
 * objects and "dd/MM/yyyy" display text. The public formatters parse with convertStringToCalendar
 * and render with the private formatDateDDMMYYYY. getTodayDate and getTimeNow produce the compact
 * form of the current moment through convertCalendarToString. Parse problems are logged through
 * UiUtils.log and answered with a Calendar holding the current time instead of an exception;
 * formatDateYYYYMMDD is the exception, since it throws.
 */
package br.com.dorterix.arkoci.utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class CalendarUtils {

    private CalendarUtils(){
    }

    public static String getTodayDate(){
        return convertCalendarToString(null, true);
    }

    public static String getTimeNow(){
        // The compact form is "yyyyMMddTHH:mm:ss", so the element after the "T" is the time
        // "HH:mm:ss".
        return convertCalendarToString(null, true).split("T")[1];
    }

    /**
     * Returns the whole days from cal to the parsed date, and the result is positive when the
     * string is later. The parsed date always has its time of day cleared. The division truncates
     * toward zero, so a gap of 36 hours gives 1, and a gap of minus 36 hours gives minus 1.
     */
    public static long getDaysBetween(Calendar cal, String string){
        // Se a string é nula, retorna -1.
        if(string == null)
            return -1L;
        // Se a data é nula, cria a data de hoje.
        if(cal == null){
            // Clearing the time makes the default today's midnight, so two midnights differ by an
            // exact multiple of a day.
            cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
        }
        Calendar calString = convertStringToCalendar(string, false);
        long diff = calString != null ? calString.getTimeInMillis() - cal.getTimeInMillis() : 0L;
        // 86400000 = 24 * 60 * 60 * 1000 milliseconds in a day.
        return (diff / 86400000);
    }

    /**
     * cl2 must be non-null; only cl1 gets the today-at-midnight default.
     */
    private static long getDaysBetween(Calendar cl1, Calendar cl2){
        // Se a data é nula, cria a data de hoje.
        if(cl1 == null){
            cl1 = Calendar.getInstance();
            cl1.set(Calendar.HOUR_OF_DAY, 0);
            cl1.set(Calendar.MINUTE, 0);
            cl1.set(Calendar.SECOND, 0);
            cl1.set(Calendar.MILLISECOND, 0);
        }
        long dif = cl2.getTimeInMillis() - cl1.getTimeInMillis();
        return dif / 86400000;
    }

    public static String formatDateDDMMYYYY(String calendarStr){
        return formatDateDDMMYYYY(convertStringToCalendar(calendarStr, false), false);
    }

    public static String formatDateDDMMYYYY(String calendarStr, boolean withHours){
        return formatDateDDMMYYYY(convertStringToCalendar(calendarStr, withHours), withHours);
    }

    /**
     * The output always carries a time. When withHours is false the time is not parsed, so the
     * text ends in " 00:00:00".
     */
    public static String formatHourDDMMYYYY(String calendarStr, boolean withHours){
        return formatDateDDMMYYYY(convertStringToCalendar(calendarStr, withHours), true);
    }

    /**
     * A null calendar yields "" instead of throwing.
     */
    private static String formatDateDDMMYYYY(Calendar calendar, boolean withHours){
        if(calendar == null)
            return "";
        String ret;
        DecimalFormat format = new DecimalFormat("00");
        DecimalFormat format4 = new DecimalFormat("0000");

        String day = format.format(calendar.get(Calendar.DAY_OF_MONTH));
        String month = format.format(calendar.get(Calendar.MONTH) + 1);
        String year = format4.format(calendar.get(Calendar.YEAR));

        String hour = format.format(calendar.get(Calendar.HOUR_OF_DAY));
        String minute = format.format(calendar.get(Calendar.MINUTE));
        String second = format.format(calendar.get(Calendar.SECOND));
        if(withHours){
            ret = day + "/" + month + "/" + year + " " + hour + ":" + minute + ":" + second;
        }else{
            ret = day + "/" + month + "/" + year;
        }
        return ret;
    }

    /**
     * Expects year at characters 0 to 4, month at 4 to 6 and day at 6 to 8; with withHours, hour
     * is at 9 to 11, minute at 12 to 14 and seconds from 15 to the end. Strings shorter than 8, or
     * with non-numeric parts, come back as the current time. Because leniency is off, an
     * out-of-range field such as month 13 makes a later get on the result throw
     * IllegalArgumentException.
     */
    private static Calendar convertStringToCalendar(String string, boolean withHours){
        Calendar calendar = Calendar.getInstance();
        calendar.setLenient(false);
        int day, year, month;
        int hour = 0, minute = 0, second = 0;

        if(string == null)
            return null;

        if(string.length() < 8){
            UiUtils.log(string + "error - date not ok");
            return Calendar.getInstance();
        }

        try {
            day = Integer.parseInt(string.substring(6, 8));
            month = Integer.parseInt(string.substring(4, 6));
            year = Integer.parseInt(string.substring(0, 4));
            if(withHours && string.length() >= 14){
                hour = Integer.parseInt(string.substring(9, 11));
                minute = Integer.parseInt(string.substring(12, 14));
                // A 14-character value such as "yyyyMMddTHH:mm" has no seconds part, so second
                // stays 0.
                if(string.length() >= 16){
                    second = Integer.parseInt(string.substring(15, string.length()));
                }
            }
        }catch (NumberFormatException e){
            UiUtils.log("Erro em converter o calendário. Valor: " + string);
            UiUtils.printStackTrace(e);
            return calendar;
        }

        calendar.set(Calendar.YEAR, year);
        // Calendar months are zero-based, so a parsed "03" is stored as 2.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar;
    }

    /**
     * Builds exactly the layout convertStringToCalendar reads. A null calendar means the current
     * moment.
     */
    private static String convertCalendarToString(Calendar calendar, boolean withHours) {
        if(calendar == null)
            calendar = Calendar.getInstance();
        DecimalFormat format = new DecimalFormat("00");
        DecimalFormat format4 = new DecimalFormat("0000");

        String day = format.format(calendar.get(Calendar.DAY_OF_MONTH));
        String month = format.format(calendar.get(Calendar.MONTH) + 1);
        String year = format4.format(calendar.get(Calendar.YEAR));
        if(withHours)
            return String.format("%s%s%sT%s:%s:%s", year, month, day, format.format(calendar.get(Calendar.HOUR_OF_DAY)), format.format(calendar.get(Calendar.MINUTE)), format.format(calendar.get(Calendar.SECOND)));
        else
            return String.format("%s%s%s", year, month, day);
    }

    /**
     * The Date getters are offsets: getYear counts from 1900 and getMonth is zero-based, hence the
     * + 1900 and + 1.
     */
    public static String convertDateToString(Date date){
        DecimalFormat format = new DecimalFormat("00");
        DecimalFormat format4 = new DecimalFormat("0000");
        return format.format(date.getDate()) + "/" +
                format.format(date.getMonth() + 1) + "/" +
                format4.format(date.getYear() + 1900);
    }

    public static String convertTimeToString(Date date){
        DecimalFormat format = new DecimalFormat("00");
        return  format.format(date.getHours()) + ":" +
                format.format(date.getMinutes()) + ":" +
                format.format(date.getSeconds());
    }

    /**
     * Joins the two parts as "yyyyMMddTHH:mm:ss" and parses them. The result has the form "dd/MM
     * às HHhmm": day 5, month 3, 14:07 gives "05/03 às 14h07".
     */
    public static String getDateTimeCompact(String date, String time){
        DecimalFormat df = new DecimalFormat("00");
        Calendar calendar = convertStringToCalendar(String.format("%sT%s", date, time), true);
        if(calendar != null)
            return df.format(calendar.get(Calendar.DAY_OF_MONTH)) + "/" + df.format(calendar.get(Calendar.MONTH) + 1) + " às " +
                    df.format(calendar.get(Calendar.HOUR_OF_DAY)) + "h" + df.format(calendar.get(Calendar.MINUTE));
        return null;
    }

    /**
     * Turns "d/M/y" text, optionally followed by a space and more text, into "yyyyMMdd" by padding
     * the day and month to two digits and the year to four, so day 5 and month 3 give a value
     * ending "0305". A null input returns "".
     */
    public static String formatDateYYYYMMDD(String stringData, boolean verify) throws Exception {
        String retorno = "";
        if(stringData == null)
            return retorno;
        String[] values = stringData.split("/");
        // Fewer than three slash-separated parts throws a plain Exception. A non-numeric part
        // throws NumberFormatException from parseInt.
        if(values.length < 3){
            throw new Exception();
        }
        int days = Integer.parseInt(values[0]);
        int month = Integer.parseInt(values[1]);
        int years = Integer.parseInt(values[2].split(" ")[0]);
        retorno = new DecimalFormat("00").format(days);
        retorno = new DecimalFormat("00").format(month) + retorno;
        retorno = new DecimalFormat("0000").format(years) + retorno;
        Calendar calendar = convertStringToCalendar(retorno, false);
        if(calendar != null)
            calendar.setLenient(false);
        // Compares the current moment with the parsed midnight. For today the gap is minus a
        // fraction of a day, which truncates to 0 and is accepted; for yesterday it is below minus
        // one day, which gives minus 1 and throws.
        if(verify && getDaysBetween(Calendar.getInstance(), calendar) < 0)
            throw new Exception();
        return retorno;
    }

    /**
     * Produces "yyyyMM": year 7 and month 3 give "000703".
     */
    public static String getDateLike(int year, int month){
        return new DecimalFormat("0000").format(year) + new DecimalFormat("00").format(month);
    }

    public static String converterDataTexto(Date data) {
        if (data != null){
            return ( new SimpleDateFormat("dd/MM/yyyy", Locale.US )).format(data);
        }
        return "";
    }

    public static Date converterTextoData(String texto) {
        Date date = null;
        if (texto != null){
            try {
                // Invalid text is logged and null is returned, the same as for a null input.
                date = (new SimpleDateFormat("dd/MM/yyyy", Locale.US)).parse(texto);
            }catch (ParseException e) {
                UiUtils.log(e.getMessage());
            }
        }
        return date;
    }

}
