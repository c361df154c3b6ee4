/*
 * Holds a response made of a numeric code, a message and a list of report categories. Each subType
 * category has an id, a name and its own list of subType children, so the categories form a tree
 * of any depth. The nested class shares its name with its list field, so Java reads subType as the
 * type in declarations and as the field in expressions.
 */
package com.eldenor.semiknow.bean;

import java.util.List;

public class ReportBean {

    public static class subType {
        private int id;
        
        private String name;
        
        /**
         * The constructor stores whatever list it is given, so a leaf category may hold null or an
         * empty list.
         */
        private List<subType> subType;

        public subType(int id, String name, List<subType> subType) {
            super();
            this.id = id;
            this.name = name;
            this.subType = subType;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<subType> getSubType() {
            return subType;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSubType(List<subType> subType) {
            this.subType = subType;
        }

    }

    
    
    
    
    private int code;
    
    private String message;
    
    private List<subType> content;

    public int getCode() {
        return code;
    }

    public List<subType> getContent() {
        return content;
    }

    public String getMessage() {
        return message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setContent(List<subType> content) {
        this.content = content;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
