/*
 * Serializable question and answer pair made of two strings.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;

public class QaInfo implements Serializable {
    public String question;
    public String answer;
}
