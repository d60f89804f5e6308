package pt.bratevex.alratro.config;

public interface ICSSCache {

	/* Invalida as variaveis de cache existentes. 
	  @return - Valor verdadeiro, em caso de sucesso. Falso, caso contrário.*/
	public boolean invalidateCache();
	
}
