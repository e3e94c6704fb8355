/*
 * Holds a fixed list of password question strings, which the static block loads into a private set
 * once, when the class is initialized. Callers can iterate the set to offer the questions as
 * choices, or query it to check that a given question is one of them.
 */
package com.dralelor.beehive.core.capi.profile;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Constants used in conjunction with password questions.
 */
public class PasswordQuestionConstants {

    public static final String PW_QUESTION_MOTHER_MAIDEN_NAME = "Mother's maiden name?";
    public static final String PW_QUESTION_CITY_BORN = "City where you were born?";
    public static final String PW_QUESTION_PET_NAME = "Favorite pet's name?";
    public static final String PW_QUESTION_FIRST_SCHOOL = "Name of your first school?";
    public static final String PW_QUESTION_CITY_BORN_FATHER = "City where your father was born?";
    public static final String PW_QUESTION_CITY_BORN_MOTHER = "City where your mother was born?";
    public static final String PW_QUESTION_FIRST_PHONE_NUMBER = "The first phone number you had in life?";

    /**
     * Filled only by the static block below. As a HashSet, it iterates in no fixed order, so the
     * order in which the constants are declared is not kept.
     */
    private static final HashSet<String> setOfPasswordQuestionsSet = new HashSet<String>();

    static {
        setOfPasswordQuestionsSet.add(PW_QUESTION_MOTHER_MAIDEN_NAME);
        setOfPasswordQuestionsSet.add(PW_QUESTION_CITY_BORN);
        setOfPasswordQuestionsSet.add(PW_QUESTION_PET_NAME);
        setOfPasswordQuestionsSet.add(PW_QUESTION_FIRST_SCHOOL);
        setOfPasswordQuestionsSet.add(PW_QUESTION_CITY_BORN_FATHER);
        setOfPasswordQuestionsSet.add(PW_QUESTION_CITY_BORN_MOTHER);
        setOfPasswordQuestionsSet.add(PW_QUESTION_FIRST_PHONE_NUMBER);
    }

    /**
     * Return the set of password questions.
     */
    public static Iterator getPasswordQuestions() {
        return setOfPasswordQuestionsSet.iterator();
    }

    /**
     * Return true if the specified password question is part of the password questions set,
     * otherwise false.
     */
    public static boolean isValidPasswordQuestion(String question) {
        // Matches the exact, case-sensitive whole string, so changed case or an extra space gives
        // false. Null also gives false, since null is never added.
        return setOfPasswordQuestionsSet.contains(question);
    }

}
