package pt.bratevex.alratro.session;

import java.util.Objects;

/**
 * A course option identified by course and institution, with its natural order given by ordem.
 */
public class CursoOpcao implements Comparable<CursoOpcao> {

  private Long codeCurso;

  private Long codeInstituicao;

  private Boolean cursoUci;

  private Long ordem;

  private Boolean uci;

  public CursoOpcao(Long codeCurso, Long codeInstituicao, Long ordem) {
    super();
    this.codeCurso = codeCurso;
    this.codeInstituicao = codeInstituicao;
    this.ordem = ordem;
  }

  /**
   * This leaves ordem null, so these objects cannot be passed to compareTo.
   */
  public CursoOpcao(Long codeCurso, Long codeInstituicao, Boolean cursoUci, Boolean uci) {
    super();
    this.codeCurso = codeCurso;
    this.codeInstituicao = codeInstituicao;
    this.cursoUci = cursoUci;
    this.uci = uci;
  }

  /**
   * Needs a non-null ordem on both objects, or this throws NullPointerException.
   */
  public int compareTo(CursoOpcao o) {
    return this.ordem.compareTo(o.getOrdem());
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof CursoOpcao) {
      CursoOpcao cursoOpcao = ((CursoOpcao) obj);
      // A null ordem on either side matches any ordem, so an option built without one equals the
      // same course at every position. codeCurso and codeInstituicao must be non-null here.
      return (getCodeCurso().equals(cursoOpcao.getCodeCurso()) && getCodeInstituicao().equals(cursoOpcao.getCodeInstituicao()) && (getOrdem() == null
          || ((CursoOpcao) obj).getOrdem() == null || getOrdem().equals(((CursoOpcao) obj).getOrdem())));
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // ordem is left out because equals treats a null ordem as matching any ordem.
    return Objects.hash(getCodeCurso(), getCodeInstituicao());
  }

  /**
   * @return the codeCurso
   */
  public Long getCodeCurso() {
    return codeCurso;
  }

  /**
   * @param codeCurso the codeCurso to set
   */
  public void setCodeCurso(Long codeCurso) {
    this.codeCurso = codeCurso;
  }

  /**
   * @return the codeInstituicao
   */
  public Long getCodeInstituicao() {
    return codeInstituicao;
  }

  /**
   * @param codeInstituicao the codeInstituicao to set
   */
  public void setCodeInstituicao(Long codeInstituicao) {
    this.codeInstituicao = codeInstituicao;
  }

  /**
   * @return the cursoUci
   */
  public Boolean getCursoUci() {
    return cursoUci;
  }

  /**
   * @param cursoUci the cursoUci to set
   */
  public void setCursoUci(Boolean cursoUci) {
    this.cursoUci = cursoUci;
  }

  /**
   * @return the ordem
   */
  public Long getOrdem() {
    return ordem;
  }

  /**
   * @param ordem the ordem to set
   */
  public void setOrdem(Long ordem) {
    this.ordem = ordem;
  }

  /**
   * @return the uci
   */
  public Boolean getUci() {
    return uci;
  }

  /**
   * @param uci the uci to set
   */
  public void setUci(Boolean uci) {
    this.uci = uci;
  }

}
