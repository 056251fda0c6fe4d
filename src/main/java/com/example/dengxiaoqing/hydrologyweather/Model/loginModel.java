/*
 * Holds an int e, a String s and a nested OBean o, whose twenty fields are nine strings, four ints
 * and seven Object values. Each accessor reads or writes one field with no conversion or check, so
 * a caller going from the outer object into OBean must first make sure getO() is not null, and any
 * int that was never set reads 0.
 */
package com.example.dengxiaoqing.hydrologyweather.Model;

public class loginModel {

    private int e;
    /**
     * Unlike the o field in Return, this one has a concrete type, so callers reach its fields
     * without casting.
     */
    private OBean o;
    private String s;

    public int getE() {
        return e;
    }

    public OBean getO() {
        return o;
    }

    public String getS() {
        return s;
    }

    public void setE(int e) {
        this.e = e;
    }

    public void setO(OBean o) {
        this.o = o;
    }

    public void setS(String s) {
        this.s = s;
    }

    /**
     * Static nested, so an OBean can be created and passed around without a loginModel; the outer
     * object only holds a reference to it.
     */
    public static class OBean {

        /**
         * city, county, doing, gender, headImage, lng and province are all Object, so each may
         * hold a value of any type and a reader has to check its type before casting.
         */
        private Object city;
        /**
         * company_id, post_id, role_id and userInfo_id are primitive ints, so an absent value
         * cannot be told apart from a real 0.
         */
        private int company_id;
        private Object county;
        private Object doing;
        private Object gender;
        private Object headImage;
        private String lastLoginTime;
        /**
         * lat is stored as a String but lng as an Object, so code that reads both has to handle
         * two different types.
         */
        private String lat;
        private Object lng;
        private String mail;
        private String password;
        private int post_id;
        private Object province;
        private int role_id;
        /**
         * saveTime and lastLoginTime are raw strings; any parsing or ordering of them happens
         * outside this class.
         */
        private String saveTime;
        private String tel;
        /**
         * The token is kept exactly as given; setToken does not trim or check it, and null is
         * accepted.
         */
        private String token;
        private String trueName;
        private int userInfo_id;
        private String userName;

        public Object getCity() {
            return city;
        }

        public int getCompany_id() {
            return company_id;
        }

        public Object getCounty() {
            return county;
        }

        public Object getDoing() {
            return doing;
        }

        public Object getGender() {
            return gender;
        }

        public Object getHeadImage() {
            return headImage;
        }

        public String getLastLoginTime() {
            return lastLoginTime;
        }

        public String getLat() {
            return lat;
        }

        public Object getLng() {
            return lng;
        }

        public String getMail() {
            return mail;
        }

        public String getPassword() {
            return password;
        }

        public int getPost_id() {
            return post_id;
        }

        public Object getProvince() {
            return province;
        }

        public int getRole_id() {
            return role_id;
        }

        public String getSaveTime() {
            return saveTime;
        }

        public String getTel() {
            return tel;
        }

        public String getToken() {
            return token;
        }

        public String getTrueName() {
            return trueName;
        }

        public int getUserInfo_id() {
            return userInfo_id;
        }

        public String getUserName() {
            return userName;
        }

        public void setCity(Object city) {
            this.city = city;
        }

        public void setCompany_id(int company_id) {
            this.company_id = company_id;
        }

        public void setCounty(Object county) {
            this.county = county;
        }

        public void setDoing(Object doing) {
            this.doing = doing;
        }

        public void setGender(Object gender) {
            this.gender = gender;
        }

        public void setHeadImage(Object headImage) {
            this.headImage = headImage;
        }

        public void setLastLoginTime(String lastLoginTime) {
            this.lastLoginTime = lastLoginTime;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public void setLng(Object lng) {
            this.lng = lng;
        }

        public void setMail(String mail) {
            this.mail = mail;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setPost_id(int post_id) {
            this.post_id = post_id;
        }

        public void setProvince(Object province) {
            this.province = province;
        }

        public void setRole_id(int role_id) {
            this.role_id = role_id;
        }

        public void setSaveTime(String saveTime) {
            this.saveTime = saveTime;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setTrueName(String trueName) {
            this.trueName = trueName;
        }

        public void setUserInfo_id(int userInfo_id) {
            this.userInfo_id = userInfo_id;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }
    }
}
