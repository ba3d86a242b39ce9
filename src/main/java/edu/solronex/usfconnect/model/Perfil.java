package edu.solronex.usfconnect.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The signed-in profile, as AppFactory.initLogin builds it from the portal's login answer.
 */
public class Perfil {

	/**
	 * This is null until setId is called.
	 */
	private Long id;
	private String nome;
	private String matricula;
	private String foto;
	private String tipo;
	private String curso;
	private String email;
	private String facebook;
	private String linkedin;
	private String twitter;
	private String perfilBackground;
	private String mobileToken;

	/**
	 * Both lists start empty and are never replaced. getMenus and getRelacionados return these
	 * same lists, so callers fill them in place.
	 */
	private List<JSONObject> menus = new ArrayList<JSONObject>();

	/**
	 * The user's profiles, one entry each (idperfil, index, sub, unidade, subtitulo1..3).
	 */
	private List<JSONObject> relacionados = new ArrayList<JSONObject>();

	/**
	 * The portal sends only the menus this profile may open and no permission list, so every
	 * permission named in pages.xml is granted.
	 */
	public boolean checkAccess(String permission) {
		return true;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getMatricula() {
		return matricula;
	}

	public void setMatricula(String matricula) {
		this.matricula = matricula;
	}

	public String getFoto() {
		return foto;
	}

	public void setFoto(String foto) {
		this.foto = foto;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getCurso() {
		return curso;
	}

	public void setCurso(String curso) {
		this.curso = curso;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFacebook(String facebook) {
		this.facebook = facebook;
	}

	public void setLinkedin(String linkedin) {
		this.linkedin = linkedin;
	}

	public void setTwitter(String twitter) {
		this.twitter = twitter;
	}

	public void setPerfilBackground(String perfilBackground) {
		this.perfilBackground = perfilBackground;
	}

	public String getMobileToken() {
		return mobileToken;
	}

	public void setMobileToken(String mobileToken) {
		this.mobileToken = mobileToken;
	}

	public List<JSONObject> getMenus() {
		return menus;
	}

	/**
	 * SideMenuListAdapter shows the change-profile button only when this list has more than one
	 * entry.
	 */
	public List<JSONObject> getRelacionados() {
		return relacionados;
	}
}
