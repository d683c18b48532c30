package com.evdetec.patient.order.entity;

import java.io.Serializable;

/**
 * The invoice details the user gave last time: 1 personal or 2 company, the invoice title and the
 * company's tax number.
 */
public class UserInvoice implements Serializable {

    private static final long serialVersionUID = 1L;

    private int invoiceType;
    private String title;
    private String corporationTax;

    public int getInvoiceType() {
        return invoiceType;
    }

    public String getTitle() {
        return title;
    }

    public String getCorporationTax() {
        return corporationTax;
    }
}
