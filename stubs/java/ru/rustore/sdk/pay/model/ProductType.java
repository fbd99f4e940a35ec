// Stand-in for the RuStore SDK (outside code, not served by any registry here): the kind of product a purchase bought.
package ru.rustore.sdk.pay.model;

public enum ProductType {
    CONSUMABLE_PRODUCT
}
