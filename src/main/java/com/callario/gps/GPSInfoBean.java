/*
 * Holds a message string and a list of GpsBean records. Each record carries a status, a speed, a
 * date and time split into six int fields, coordinate text and two further String fields. Every
 * class here only stores and returns values, with no checks or conversion. toString renders the
 * whole tree, printing the list through each record's own toString.
 */
package com.callario.gps;

import java.util.List;

public class GPSInfoBean {

    private String Message;
    /**
     * Null until setGps is called; getGps returns this same list instance, so changes a caller
     * makes to it show up here.
     */
    private List<GpsBean> gps;

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public List<GpsBean> getGps() {
        return gps;
    }

    public void setGps(List<GpsBean> gps) {
        this.gps = gps;
    }

    @Override
    public String toString() {
        // Null fields print as the text null; Message is wrapped in single quotes, the list is
        // not.
        return "GPSInfoBean{" +
                "Message='" + Message + '\'' +
                ", gps=" + gps +
                '}';
    }

    /**
     * Static nested, so records can be created without a GPSInfoBean instance.
     */
    public static class GpsBean {

        private String status;
        private double Speed;
        /**
         * Primitive fields default to 0 until set, so a date or time that was never set reads as
         * zeros rather than null.
         */
        private int Hour;
        private int Minute;
        private int Second;
        private int Year;
        private int Month;
        private int Day;
        private String EW;
        private String NS;
        /**
         * Coordinates stay as text; nothing here parses or validates them.
         */
        private String OLatitude;
        private String OLongitude;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public double getSpeed() {
            return Speed;
        }

        public void setSpeed(double Speed) {
            this.Speed = Speed;
        }

        public int getHour() {
            return Hour;
        }

        public void setHour(int Hour) {
            this.Hour = Hour;
        }

        public int getMinute() {
            return Minute;
        }

        public void setMinute(int Minute) {
            this.Minute = Minute;
        }

        public int getSecond() {
            return Second;
        }

        public void setSecond(int Second) {
            this.Second = Second;
        }

        public int getYear() {
            return Year;
        }

        public void setYear(int Year) {
            this.Year = Year;
        }

        public int getMonth() {
            return Month;
        }

        public void setMonth(int Month) {
            this.Month = Month;
        }

        public int getDay() {
            return Day;
        }

        public void setDay(int Day) {
            this.Day = Day;
        }

        public String getEW() {
            return EW;
        }

        public void setEW(String EW) {
            this.EW = EW;
        }

        public String getNS() {
            return NS;
        }

        public void setNS(String NS) {
            this.NS = NS;
        }

        public String getOLatitude() {
            return OLatitude;
        }

        public void setOLatitude(String OLatitude) {
            this.OLatitude = OLatitude;
        }

        public String getOLongitude() {
            return OLongitude;
        }

        public void setOLongitude(String OLongitude) {
            this.OLongitude = OLongitude;
        }

        @Override
        public String toString() {
            // String fields are quoted and numbers are not; Speed prints through Double.toString,
            // for example 12.5 or 0.0.
            return "GpsBean{" +
                    "status='" + status + '\'' +
                    ", Speed=" + Speed +
                    ", Hour=" + Hour +
                    ", Minute=" + Minute +
                    ", Second=" + Second +
                    ", Year=" + Year +
                    ", Month=" + Month +
                    ", Day=" + Day +
                    ", EW='" + EW + '\'' +
                    ", NS='" + NS + '\'' +
                    ", OLatitude='" + OLatitude + '\'' +
                    ", OLongitude='" + OLongitude + '\'' +
                    '}';
        }
    }
}
