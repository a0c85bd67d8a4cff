// Backend stand-in: the documents the information pages link to (the allergens file), made from
// the menu data file.
package backend

import com.google.gson.JsonParser

/**
 * GET docs/allergens.pdf: a one-page PDF listing every product of the menu with the toppings it
 * comes with (the ingredients a guest checks for allergens).
 */
object InformationEndpoints : Endpoints {

    override val routes: Map<String, Handler> = mapOf(
        "GET docs/allergens.pdf" to ::allergens
    )

    private fun allergens(request: Request, state: BackendState): Reply {
        val categories = JsonParser.parseString(MenuEndpoints.dataFile.readText()).asJsonObject.getAsJsonArray("categories").map { it.asJsonObject }
        val toppings = categories.flatMap { it.getAsJsonArray("toppings") ?: com.google.gson.JsonArray() }
            .associate { it.asJsonObject.get("id").asString to it.asJsonObject.get("name").asString }
        val lines = categories.flatMap { it.getAsJsonArray("products") ?: com.google.gson.JsonArray() }.map { element ->
            val product = element.asJsonObject
            val contents = product.getAsJsonArray("productToppings")?.mapNotNull { toppings[it.asJsonObject.get("id").asString] }.orEmpty()
            "${product.get("name").asString}: ${contents.ifEmpty { listOf("-") }.joinToString(", ")}"
        }
        return Reply(200, pdf(listOf("Allergens") + lines), contentType = "application/pdf")
    }

    /** A one-page PDF showing the lines in Helvetica, top to bottom. */
    private fun pdf(lines: List<String>): ByteArray {
        val text = lines.mapIndexed { i, line ->
            "BT /F1 11 Tf 50 ${790 - i * 16} Td (${line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")}) Tj ET"
        }.joinToString("\n")
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
            "<< /Length ${text.toByteArray(Charsets.ISO_8859_1).size} >>\nstream\n$text\nendstream"
        )
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, body -> out.length.also { out.append("${i + 1} 0 obj\n$body\nendobj\n") } }
        val xref = out.length
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(Charsets.ISO_8859_1)
    }
}
