/*
 * Declares a menu stage of BOFuncionarioService that only renders its JSP view; the injected
 * context is its sole state.
 */
package pt.bratevex.alratro.entities.css.bo.funcionarios;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.Context;
import pt.bratevex.dif.dem.annotations.stage.View;

@StageDefinition(
    name="Menu de serviços", 
    service="BOFuncionarioService")
@View(target="cssnet/bo/funcionarios/boMenu.jsp")
public class BOMenu {

  @Context
  protected IDIFContext  context;

}
