/*
 * Serializable holder for a code, a content URL, a message and a nested Data record of string
 * fields such as title, content, dates, times and an enabled flag.
 */
package pririmex.ElbisSubway;

import java.io.Serializable;

public class SystemCheck implements Serializable {

    public String code;
    public String contentUrl;
    public String message;
    public Data data;

    public static class Data implements Serializable {
        public String title;
        public String content;
        public String checkType;
        public String blockOrderTime;
        public String addedTime;
        public String endDate;
        public String startTime;
        public String endTime;
        public String startDate;
        public String htmlContent;
        public String isEnabled;
    }
}
