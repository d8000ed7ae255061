package fr.zenberel.modules.inform.core.rest.dto;

/**
 * Body of the "my reports" request: the reports sent from this e-mail address to this source.
 */
public class GetSheetsDTO {

	private final long sourceId;

	/**
	 * Filled from getProfile, so never null, though it can be empty.
	 */
	private final String email;

	public GetSheetsDTO(long sourceId, String email) {
		this.sourceId = sourceId;
		this.email = email;
	}

	public long getSourceId() {
		return sourceId;
	}

	public String getEmail() {
		return email;
	}
}
