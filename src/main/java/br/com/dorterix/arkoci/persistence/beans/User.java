package br.com.dorterix.arkoci.persistence.beans;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * User answered by the "login" call and cached in the local login table. The server's answer also
 * carries the login result (0 when the password matches) and the inventory's control state.
 */
public class User extends AbstractBean {

    @JsonProperty("usuario_id")
    private int usuario;
    private String nome;
    private String cpf;
    private String senha;
    private int login;

    public User() {
    }

    public User(String cpf, String senha) {
        this.cpf = cpf;
        this.senha = senha;
    }

    public int getUsuario() {
        return usuario;
    }

    public void setUsuario(int usuario) {
        this.usuario = usuario;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getSenha() {
        return senha;
    }

    public void setSenha(String senha) {
        this.senha = senha;
    }

    public int getLogin() {
        return login;
    }
}
