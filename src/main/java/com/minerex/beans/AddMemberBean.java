/*
 * Holds one family member's relation to the applicant and their name, both set once by the
 * constructor and only read afterwards.
 */
package com.minerex.beans;

/**
 * 家庭成员：与申请人的关系、姓名
 */
public class AddMemberBean {
    private String relation;
    private String name;

    public AddMemberBean(String relation, String name) {
        this.relation = relation;
        this.name = name;
    }

    public String getRelation() {
        return relation;
    }

    public String getName() {
        return name;
    }
}
