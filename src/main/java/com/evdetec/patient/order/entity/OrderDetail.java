package com.evdetec.patient.order.entity;

import java.io.Serializable;

/**
 * An order that a customer-service chat is opened about. No member of it is read yet.
 */
public class OrderDetail implements Serializable {

    private static final long serialVersionUID = 1L;
}
