/*
 * Serializable carrier for the fields of a push message. Every field is kept as a raw String
 * behind plain getters and setters, with no parsing, validation or defaults, so unset fields read
 * back as null.
 */
package br.com.cyverex.passenger.drivermachine.obj.GCM;

import java.io.Serializable;

public class PushPayloadObj implements Serializable {
	/**
	 * Fixed so that Java serialization treats compatible future shapes of this class as the same
	 * version instead of rejecting stored or passed instances.
	 */
	private static final long serialVersionUID = -5418400895483177023L;
	/**
	 * Numbers, coordinates and dates arrive and stay as text, so callers must parse distanceKm,
	 * latitude, longitude and the date fields themselves and handle null.
	 */
	private String id, distanceKm, pushExpirationDate, message, dateTime, status;
	private String solicitacaoId, tipoEvento, tipoPush,registroCorrida;
	private String latitude, longitude, ticketStatus, tipoFinalizacao;
	private String cid;
	private String ultimoSequencial;
	private String mensagemNaoLidas;

	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	public String getDistanceKm() {
		return distanceKm;
	}
	public void setDistanceKm(String distanceKm) {
		this.distanceKm = distanceKm;
	}
	public String getPushExpirationDate() {
		return pushExpirationDate;
	}
	public void setPushExpirationDate(String pushExpirationDate) {
		this.pushExpirationDate = pushExpirationDate;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSolicitacaoId() {
		return solicitacaoId;
	}
	public void setSolicitacaoId(String solicitacaoId) {
		this.solicitacaoId = solicitacaoId;
	}
	public String getDateTime() {
		return dateTime;
	}
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
	public String getTipoEvento() {
		return tipoEvento;
	}
	public void setTipoEvento(String tipoEvento) {
		this.tipoEvento = tipoEvento;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getRegistroCorrida() {
		return registroCorrida;
	}
	public void setRegistroCorrida(String registroCorrida) {
		this.registroCorrida = registroCorrida;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getTicketStatus() {
		return ticketStatus;
	}
	public void setTicketStatus(String ticketStatus) {
		this.ticketStatus = ticketStatus;
	}
	public String getTipoFinalizacao() {
		return tipoFinalizacao;
	}
	public void setTipoFinalizacao(String tipoFinalizacao) {
		this.tipoFinalizacao = tipoFinalizacao;
	}
	
	/**
	 * The getter is named getPushType but the setter is setTipoPush. Code that pairs accessors by
	 * JavaBean naming therefore sees two separate properties, pushType and tipoPush, each with
	 * only one accessor.
	 */
	public String getPushType() {
		return tipoPush;
	}
	
	public void setTipoPush(String tipoPush) {
		this.tipoPush = tipoPush;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setUltimoSequencial(String ultimoSequencial) {
		this.ultimoSequencial = ultimoSequencial;
	}

	public String getUltimoSequencial() {
		return ultimoSequencial;
	}

	public void setMensagemNaoLidas(String mensagemNaoLidas) {
		this.mensagemNaoLidas = mensagemNaoLidas;
	}

	public String getMensagemNaoLidas() {
		return mensagemNaoLidas;
	}
}
