package pt.bratevex.alratro.entities.cxanet.pagamentosnet.wizard;

/**
 * The first step of the online payments wizard (the shopping cart): the choice of the items of a current account to
 * pay. The wizard belongs to the payments application; CSSnet only links to it by this class's name.
 */
public class StepSeleccionarItemsConta {
}
