// Stand-in for the RuStore SDK (outside code, not served by any registry here): a product as the
// product query answers it.
package ru.rustore.sdk.pay.model;

public final class Product {

    private final ProductId productId;
    private final Title title;
    private final Description description;
    private final Price price;
    private final Currency currency;

    public Product(ProductId productId, Title title, Description description, Price price,
            Currency currency) {
        this.productId = productId;
        this.title = title;
        this.description = description;
        this.price = price;
        this.currency = currency;
    }

    public ProductId getProductId() {
        return productId;
    }

    public Title getTitle() {
        return title;
    }

    public Description getDescription() {
        return description;
    }

    public Price getPrice() {
        return price;
    }

    public Currency getCurrency() {
        return currency;
    }
}
