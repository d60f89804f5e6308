package pt.bratevex.alratro.entities.cxanet.facturasnet;

/**
 * The service of the electronic invoicing module, which lists a person's invoices. That module is not part of this
 * program, so the service is never registered: CSSnet only asks, by the class's simple name, whether it is.
 */
public class FacturasService {
}
