package pt.bratevex.alratro.entities.cxanet.facturasnet;

/**
 * The page of the electronic invoicing module (FacturasService) that lists a person's invoices. That module is not
 * part of this program: CSSnet only names the page, by its class's simple name, as where to go on.
 */
public class ListarDocumentosFacturacao {
}
