/*
 * Serializable group of card transaction items under one year value.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;
import java.util.List;

public class CardTransaction implements Serializable {
    public List<CardTransactionItem> tran;
    public String year;
}
